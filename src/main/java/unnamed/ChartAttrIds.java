/*
 * Integer constants for three modes and two orientations, plus arrays of framework attribute ids;
 * in itemAttrs, name, id and tag sit at indexes 0, 1 and 2.
 */
package unnamed;

public final class ChartAttrIds {
	public static final int modeFirst = 0;
	public static final int modeSecond = 1;
	public static final int modeThird = 2;

	public static final int orientationHorizontal = 0;
	public static final int orientationVertical = 1;

	public static final int[] itemAttrs = {
		android.R.attr.name,
		android.R.attr.id,
		android.R.attr.tag
	};

	public static final int[] viewAttrs = {
		android.R.attr.name,
		android.R.attr.tag
	};
}
