/*
 * Routes reflection lookups to one ClassMapper chosen at class load. That is an instance created
 * by name from Kotlin's ReflectionFactoryImpl when this works, otherwise a plain ClassMapper.
 * Every static method delegates to that factory.
 */
package unnamed;

public class ReflectionBridge {
	private static final ClassMapper factory;
	private static final ClassInfo[] noDeclarations;
	static {
		ClassMapper factoryImpl = null;
		try {
			// A missing class, a class that is not a ClassMapper, or a failed instantiation leaves
			// factoryImpl null and selects the fallback.
			factoryImpl = (ClassMapper) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
		} catch (ClassCastException e) {
			/* pass */
		} catch (ClassNotFoundException e) {
			/* pass */
		} catch (InstantiationException e) {
			/* pass */
		} catch (IllegalAccessException e) {
			/* pass */
		}
		factory = factoryImpl == null ? new ClassMapper() : factoryImpl;
		noDeclarations = new ClassInfo[0];
	}
	public static FunctionInfo getKotlinClass(FunctionHandle jClass) {
		return factory.adapt(jClass);
	}
	public static ClassInfo getKotlinPackage(Class jClass) {
		return factory.createInstanceFactory(jClass);
	}
	public static ContainerInfo createKotlinClassOf(Class jClass) {
		return factory.createNamedFactory(jClass, "");
	}
	public static PropertyInfo getKotlinProperty(PropertyHandle jType) {
		return factory.adaptType(jType);
	}
	public static String renderType(CallableHandle type) {
		return factory.getTypeName(type);
	}
	public static String renderTypeParameter(LambdaHandle typeParameter) {
		return factory.getTypeNameOf(typeParameter);
	}
}
