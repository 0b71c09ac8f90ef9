package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import net.syronix.metatrader4.R;

/**
 * A row of the file chooser: a place of the side list (a media collection by uri, or a folder by
 * path) or an entry of the file list, a folder (type 0) or a file that can be chosen (type 1).
 */
public class DrawerItem {
    public final String title;
    public final String path;
    public final Uri uri;
    public final int iconId;
    public final String description;
    public final int type;
    /** The entry's icon, with its bounds set, for a compound drawable; null for places. */
    public final Drawable icon;

    /**
     * A place given by a media collection URI. The entry fields stay null and 0.
     */
    public DrawerItem(String title, Uri uri, int iconId) {
        this(title, null, uri, iconId, null, 0, null);
    }

    /**
     * A place given by a folder path.
     */
    public DrawerItem(String title, String path, int iconId) {
        this(title, path, null, iconId, null, 0, null);
    }

    /**
     * A file-list entry. Type 1 gets the file icon, and any other type gets the folder icon. The
     * iconId stays 0.
     */
    public DrawerItem(String title, String path, String description, int type, Resources resources) {
        this(title, path, null, 0, description, type, loadIcon(resources, type == 1 ? R.drawable.ic_file : R.drawable.ic_folder));
    }

    private DrawerItem(String title, String path, Uri uri, int iconId, String description, int type, Drawable icon) {
        this.title = title;
        this.path = path;
        this.uri = uri;
        this.iconId = iconId;
        this.description = description;
        this.type = type;
        this.icon = icon;
    }

    /**
     * Returns null when there are no resources or the drawable is missing. Bounds are set because
     * compound drawables are drawn at their bounds.
     */
    private static Drawable loadIcon(Resources resources, int drawableRes) {
        if (resources == null) {
            return null;
        }
        try {
            Drawable drawable = resources.getDrawable(drawableRes, null);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
