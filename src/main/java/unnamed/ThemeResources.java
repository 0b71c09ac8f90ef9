/*
 * Two style resource id constants given as integer literals.
 */
package unnamed;

public final class ThemeResources {

	public static final int stylePrimary = 2131952256;

	public static final int styleSecondary = 2131952257;
}
