/*
 * Abstract base for a callable reference that holds its receiver, owner class, name and signature,
 * and works out its reflected form only when first asked. getReflected calls the subclass's
 * computeReflected on first use and caches the result. getOwner turns the owner class into a
 * package or a class container depending on topLevel. Constructors that take no receiver use the
 * shared NO_RECEIVER marker.
 */
package unnamed;

import java.io.Serializable;

public abstract class CallableBase implements ReflectedCallable, Serializable {
    /**
     * Transient, so serialization leaves it out; after deserialization it is null and getReflected
     * rebuilds it on the next call.
     */
    private transient ReflectedCallable reflected;
    private final Class owner;
    private final String name;
    private final String signature;
    private final boolean topLevel;

    protected final Object receiver;

    /**
     * A shared marker for "no bound receiver"; compare against it by identity, since the holder
     * class defines no equals.
     */
    public static final Object NO_RECEIVER = NoReceiverHolder.INSTANCE;

    public CallableBase() {
        this(NO_RECEIVER);
    }

    protected abstract ReflectedCallable computeReflected();

    public ReflectedCallable getReflected() {
        // Reading the field once into a local means a value set by computeReflected on this call
        // is returned even if the field is read again later.
        ReflectedCallable r = this.reflected;
        if (r == null) {
            r = computeReflected();
            this.reflected = r;
        }
        return r;
    }

    public Object getReceiver() { return this.receiver; }

    public String getName() { return this.name; }

    /**
     * Returns null without an owner class. topLevel picks the package form, otherwise the class
     * form.
     */
    public OwnerContainer getOwner() {
        Class ownerClass = this.owner;
        if (ownerClass == null) return null;
        else if (this.topLevel) return ReflectionBridge.getKotlinPackage(ownerClass);
        else return ReflectionBridge.createKotlinClassOf(ownerClass);
    }

    public String getSignature() { return this.signature; }

    protected CallableBase(Object receiver) {
        this(receiver, null, null, null, false);
    }

    protected CallableBase(Object receiver, Class owner, String name, String signature, boolean topLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.topLevel = topLevel;
    }

    private static class NoReceiverHolder implements Serializable {
        private static final NoReceiverHolder INSTANCE = new NoReceiverHolder();
    }
}
