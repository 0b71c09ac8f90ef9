/*
 * Holds one integer resource id constant; the class cannot be instantiated.
 */
package unnamed;

public final class ResourceIds
{
    public static final int resourceId = 2131362570;

    private ResourceIds()
    {
    }
}
