/*
 * Holds styleable constants. windowAttrs has five attribute ids, whose positions index0 through
 * index4 cover, while itemAttrs and listAttrs hold one id each, at index 0. defaultIndex and
 * defaultFlag are both 0.
 */
package unnamed;

public final class StyleableIds {
    public static final int index0 = 0;
    public static final int index1 = 1;
    public static final int index2 = 2;
    public static final int index3 = 3;
    public static final int index4 = 4;
    public static final int defaultIndex = 0;
    public static final int defaultFlag = 0;

    public static final int[] windowAttrs = new int[]{16842755, 2130968576, 2130968917, 2130968918, 2130969613};
    public static final int[] itemAttrs = new int[]{2130969386};
    public static final int[] listAttrs = new int[]{2130969088};
}
