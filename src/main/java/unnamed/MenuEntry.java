package unnamed;

/**
 * One entry of a popup menu: its id, title, icon and the colours of the icon and the title (the
 * title keeps the default text colour when none is given).
 */
public class MenuEntry {
    /**
     * MessageMenuAdapter treats entries with the same id as the same item.
     */
    private final int id;
    private final int titleRes;
    private final int iconRes;
    private final int iconColorRes;
    private final int textColorRes;

    public MenuEntry(int id, int titleRes, int iconRes, int iconColorRes) {
        // A text colour of 0 means none, and the title keeps the default colour.
        this(id, titleRes, iconRes, iconColorRes, 0);
    }

    public MenuEntry(int id, int titleRes, int iconRes, int iconColorRes, int textColorRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.iconColorRes = iconColorRes;
        this.textColorRes = textColorRes;
    }

    public int getId() {
        return id;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getIconColorRes() {
        return iconColorRes;
    }

    public int getTextColorRes() {
        return textColorRes;
    }
}
