/*
 * Holds one integer constant named as the default style id.
 */
package unnamed;

public final class StyleIds {

    public static final int DEFAULT_STYLE = 2131755008;
}
