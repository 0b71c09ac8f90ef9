package unnamed;

/**
 * A section header row in a list of dialogs, showing a string resource.
 */
public class HeaderItem {

    private int titleRes;

    public HeaderItem(int titleRes) {
        this.titleRes = titleRes;
    }

    /**
     * The title stays 0 until setTitle is called; 0 is never a valid resource id.
     */
    public HeaderItem() {
    }

    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
