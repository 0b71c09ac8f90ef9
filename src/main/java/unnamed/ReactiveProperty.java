/*
 * Property reference whose getValue delegates to get() and whose reflected form comes from
 * ReflectionBridge.getKotlinProperty.
 */
package unnamed;

public abstract class ReactiveProperty extends PropertyReferenceBase implements ZeroArgProperty {
    public ReactiveProperty(Object obj, Class owner, String name, String methodSignature, int flags) {
        super(obj, owner, name, methodSignature, flags);
    }
    @Override
    public Object getValue() {
        return get();
    }
    @Override
    protected ReflectedCallable computeReflected() {
        return ReflectionBridge.getKotlinProperty(this);
    }
}
