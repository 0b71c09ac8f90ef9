/*
 * Small factory and adapter helpers. Two methods wrap a class, or a class with a name, in handle
 * objects, and two return their argument under an interface type. getTypeName derives a readable
 * type name from a function object's first implemented interface.
 */
package unnamed;

public class ClassMapper {
    public ClassInfo createInstanceFactory(Class imlClass) {
        return new ClassHandle(imlClass);
    }

    public ContainerInfo createNamedFactory(Class imlClass, String imlName) {
        return new PackageHandle(imlClass, imlName);
    }

    public PropertyInfo adaptType(ReactiveProperty messageListAdapter) {
        return messageListAdapter;
    }

    public CallableInfo adapt(FunctionRef messageListAdapter) {
        return messageListAdapter;
    }

    /**
     * Uses the string form of the first generic interface, so a class that implements none makes
     * index 0 throw. Only parameterized types start with the package, because a plain interface
     * prints as "interface ...". For example, kotlin.jvm.functions.Function2<A, B, C> becomes
     * Function2<A, B, C>.
     */
    public String getTypeName(FunctionObject messageListAdapter) {
        String type = messageListAdapter.getClass().getGenericInterfaces()[0].toString();
        if (type.startsWith("kotlin.jvm.functions.")) {
            type = type.substring("kotlin.jvm.functions.".length());
        }
        return type;
    }

    public String getTypeNameOf(LambdaObject variable) {
        // Passes the object straight to getTypeName.
        return getTypeName(variable);
    }
}
