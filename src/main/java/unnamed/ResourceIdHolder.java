/*
 * Holds a single int constant, ResourceId, so other code can refer to it as a static field.
 */
package unnamed;

public final class ResourceIdHolder {
    public static final int ResourceId = 2131362634;
}
