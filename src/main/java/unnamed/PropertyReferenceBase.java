/*
 * Describes a property reference by owner, name, signature and bound receiver, and falls back to
 * plain text when Kotlin reflection is not available. A synthetic flag makes the reference its own
 * reflected form.
 */
package unnamed;

public abstract class PropertyReferenceBase extends CallableReferenceBase implements ReflectedProperty {
    private final boolean isSynthetic;

    public PropertyReferenceBase(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, (flags & 1) == 1);
        // Bit 1 of flags marks the reference as synthetic; flags 3 sets both the bit-0 boolean
        // passed up and isSynthetic.
        this.isSynthetic = (flags & 2) == 2;
    }

    public PropertyReferenceBase() {
        this.isSynthetic = false;
    }

    @Override
    public ReflectedCallable getReflected() {
        // A synthetic reference is its own reflected form, so toString uses the fallback text for
        // it.
        if (this.isSynthetic) {
            return this;
        }
        return super.getReflected();
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof PropertyReferenceBase) {
            PropertyReferenceBase that = (PropertyReferenceBase) other;
            // getOwner is dereferenced directly here and in hashCode, so both need a non-null
            // owner.
            return getOwner().equals(that.getOwner()) && getName().equals(that.getName()) && getSignature().equals(that.getSignature()) && Equality.areEqual(getBoundReceiver(), that.getBoundReceiver());
        } else if (other instanceof ReflectedProperty) {
            return other.equals(getReflected());
        } else {
            return false;
        }
    }

    public int hashCode() {
        return (((getOwner().hashCode() * 31) + getName().hashCode()) * 31) + getSignature().hashCode();
    }

    public String toString() {
        ReflectedCallable reflected = getReflected();
        if (reflected != this) {
            return reflected.toString();
        }
        return "property " + getName() + " (Kotlin reflection is not available)";
    }
}
