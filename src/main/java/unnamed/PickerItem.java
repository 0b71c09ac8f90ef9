package unnamed;

/**
 * A row of an ItemPickerView: its title (a string resource, which is also its id) and the colour
 * of the title.
 */
public class PickerItem {
    private final int titleRes;
    private final int colorRes;

    public PickerItem(int titleRes) {
        // Colour 0 keeps the row's default title colour.
        this(titleRes, 0);
    }

    public PickerItem(int titleRes, int colorRes) {
        this.titleRes = titleRes;
        this.colorRes = colorRes;
    }

    /**
     * The title resource doubles as the id, so titles must be unique within a picker.
     */
    public int getId() {
        return titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getColorRes() {
        return colorRes;
    }
}
