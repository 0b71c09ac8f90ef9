/*
 * Fixed integer ids for header, list and footer layouts.
 */
package unnamed;

public final class LayoutIds2 {
  public static final int layoutHeader = 2131362320;
  public static final int layoutList = 2131362975;
  public static final int layoutFooter = 2131363160;
}
