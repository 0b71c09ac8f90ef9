/*
 * Fixed integer ids for the accent, primary and secondary theme entries.
 */
package unnamed;

public final class ThemeIds {
  public static final int themeAccent = 2131099842;
  public static final int themePrimary = 2131099847;
  public static final int themeSecondary = 2131099852;
}
