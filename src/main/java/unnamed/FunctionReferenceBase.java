/*
 * Describes a function reference by owner, name, signature, bound receiver and arity. It falls
 * back to plain text when Kotlin reflection is not available. Bit 0 of the flags goes to the base
 * class, and the remaining bits are kept and take part in equality.
 */
package unnamed;

public class FunctionReferenceBase extends CallableReferenceBase implements FunctionWithArity, ReflectedFunction {
    private final int arity;
    private final int flags;

    public FunctionReferenceBase(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        // Example: flags 5 (binary 101) passes true here and stores 2 as the remaining flags.
        super(receiver, owner, name, signature, (flags & 1) == 1);
        this.arity = arity;
        this.flags = flags >> 1;
    }

    @Override
    public int getArity() {
        return this.arity;
    }

    @Override
    protected ReflectedCallable computeReflected() {
        return ReflectionBridge.getKotlinClass(this);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof FunctionReferenceBase) {
            FunctionReferenceBase that = (FunctionReferenceBase) other;
            // Equal only when name, signature, remaining flags, arity, receiver and owner all
            // match.
            return getName().equals(that.getName()) && getSignature().equals(that.getSignature()) && this.flags == that.flags && this.arity == that.arity && Equality.areEqual(getBoundReceiver(), that.getBoundReceiver()) && Equality.areEqual(getOwner(), that.getOwner());
        } else if (other instanceof ReflectedFunction) {
            // Compared with another ReflectedFunction type, the check is handed to that object
            // using this object's reflected form.
            return other.equals(getReflected());
        } else {
            return false;
        }
    }

    /**
     * Only owner, name and signature are hashed, so equal objects still hash alike; a null owner
     * adds 0.
     */
    public int hashCode() {
        int i;
        if (getOwner() == null) {
            i = 0;
        } else {
            i = getOwner().hashCode() * 31;
        }
        return (((i + getName().hashCode()) * 31) + getSignature().hashCode());
    }

    public String toString() {
        ReflectedCallable reflected = getReflected();
        // If reflection resolves to another object, that object's text is used; otherwise the
        // fallback names either a constructor or the function.
        if (reflected != this) {
            return reflected.toString();
        }
        if ("<init>".equals(getName())) {
            return "constructor (Kotlin reflection is not available)";
        }
        return "function " + getName() + " (Kotlin reflection is not available)";
    }
}
