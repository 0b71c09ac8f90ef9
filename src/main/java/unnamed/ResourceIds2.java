/*
 * Holds one int constant assigned in a static initializer.
 */
package unnamed;

public final class ResourceIds2 {

    public static final int FIRST_COLOR_RES;

    static {
        FIRST_COLOR_RES = 2131034112;
    }
}
