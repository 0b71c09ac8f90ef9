/*
 * News category with a name, a count and a visibility flag; ordering and equality both depend on
 * the name alone.
 */
package net.syronix.metatrader4.types;

public class NewsCategory  implements Comparable<NewsCategory> {
    public String name;
    public int count;
    public boolean isVisible;

    public NewsCategory(String name, int count, boolean isVisible) {
        this.name = name;
        this.count = count;
        this.isVisible = isVisible;
    }

    public NewsCategory() {
        count = 0;
        isVisible = false;
    }

    /**
     * Null names sort first: a null name against "FX" gives -1, and "FX" against a null name gives
     * 1.
     */
    @Override
    public int compareTo(NewsCategory another) {
        if (name != null) {
            if (another.name != null) {
                return name.compareTo(another.name);
            }
            return 1;
        }
        return -1;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NewsCategory && name.equals(((NewsCategory) obj).name);
    }
}
