/*
 * Backs a navigation drawer with five fixed storage categories and loads the entries shown for
 * whichever category is selected. The selected index, set through setSelectedIndex, highlights a
 * row in getView and tells loadEntries whether to query MediaStore (first three categories) or
 * list the file system directly (last two). A media query with no filter returns one folder-like
 * entry per group value; with a filter, it returns that group's files. Folder listings put
 * directories before files.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.syronix.metatrader4.R;

public class StorageDrawerAdapter extends ArrayAdapter<DrawerItem>
{
    private Context              context;
    private LayoutInflater       inflater;
    /**
     * Position in items of the active category; setSelectedIndex keeps it within 0 to items.length
     * - 1.
     */
    private int                  selectedIndex;
    private DrawerItem[]         items;
    /**
     * Column order is title, path, date, size, group key: queryMediaItems reads these by position
     * 0 to 4, so any projection must keep this order, with the grouping column (bucket name or
     * artist) last.
     */
    private final static String[] imageProjection = {
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };
    private final static String[] videoProjection = {
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME
    };
    private final static String[] audioProjection = {
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.ARTIST
    };
    private                int activeColor;
    private                int normalColor;

    public StorageDrawerAdapter(Context context, int resource)
    {
        super(context, resource);

        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (this.inflater == null || this.context == null) return;
        this.selectedIndex = 0;
        // Positions matter: entries 0 to 2 carry content URIs and 3 and 4 carry file paths, and
        // loadEntries and listFolder address them by these fixed indexes.
        this.items = new DrawerItem[]{
                new DrawerItem(this.context.getString(R.string.images), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  R.drawable.ic_file_category_images),
                new DrawerItem(this.context.getString(R.string.video), MediaStore.Video.Media.EXTERNAL_CONTENT_URI,   R.drawable.ic_file_category_video),
                new DrawerItem(this.context.getString(R.string.audio), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,   R.drawable.ic_file_category_audio),
                new DrawerItem(this.context.getString(R.string.download), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), R.drawable.ic_file_category_downloads),
                new DrawerItem(this.context.getString(R.string.storage), Environment.getExternalStorageDirectory().getPath(), R.drawable.ic_file_category_storage)
        };
        Resources res = this.context.getResources();
        if (res != null)
        {
            this.activeColor = res.getColor(R.color.drawer_background_active);
            this.normalColor = res.getColor(R.color.drawer_background_normal);
        }
    }

    private List<DrawerItem> queryMediaItems(String aFilterName, String[] aSelectionArguments, Uri aContentUri)
    {
        List<DrawerItem> list = new ArrayList<DrawerItem>();
        // The projection doubles as the column list and no selection is given, so every row of the
        // content URI is read.
        Cursor cursor = this.context.getContentResolver().query(aContentUri, aSelectionArguments, null, null, null);
        if(cursor != null)
        {
            Set<String> set = new HashSet<String>();
            int titleIndex      = cursor.getColumnIndex(aSelectionArguments[0]);
            int pathIndex       = cursor.getColumnIndex(aSelectionArguments[1]);
            int dateIndex       = cursor.getColumnIndex(aSelectionArguments[2]);
            int sizeIndex       = cursor.getColumnIndex(aSelectionArguments[3]);
            int artistIndex     = cursor.getColumnIndex(aSelectionArguments[4]);

            // A null filter means the top level of the category.
            if (aFilterName == null)
            {
                // no filter: list each group (bucket/artist) once, as a folder
                while(cursor.moveToNext())
                {
                    String createdAt    = cursor.getString(titleIndex);
                    String path         = cursor.getString(pathIndex);
                    String artist       = cursor.getString(artistIndex);

                    // Locates the title inside the file path to cut off the folder part. For path
                    // "/sdcard/DCIM/Camera/IMG_1.jpg" and title "IMG_1", index is 20, and
                    // substring(0, 19) gives "/sdcard/DCIM/Camera" without the trailing slash.
                    // Rows whose path lacks the title, or starts with it, are skipped.
                    int index    = (path == null || createdAt == null) ? -1 : path.lastIndexOf(createdAt);
                    // The set keeps one entry per group value, so the folder path and date come
                    // from the first row seen in each group.
                    if (!set.contains(artist) && index > 0)
                    {
                        String previewPath = path.substring(0, index - 1);
                        set.add(artist);
                        // File.lastModified is in milliseconds and is 0 for a missing file; it is
                        // divided by 1000 before formatting.
                        String itemPath     = ClipboardUtils.formatDate(new File(previewPath).lastModified() / 1000);
                        // Type 0 marks folder-like entries and 1 marks files, the same codes
                        // listFolder uses.
                        list.add(new DrawerItem(artist, previewPath, itemPath, 0, this.context.getResources()));
                    }
                }
            }
            else
            {
                // filter given: list the files of that group
                while(cursor.moveToNext())
                {
                    String createdAt    = cursor.getString(titleIndex);
                    cursor.getString(dateIndex);
                    String path         = cursor.getString(pathIndex);
                    String artist       = cursor.getString(artistIndex);
                    double fileSize     = cursor.getDouble(sizeIndex);
                    // The filter is compared with the group column, so passing the title of a
                    // top-level entry returns the files in that bucket or by that artist.
                    if(aFilterName.equals(artist)) list.add(new DrawerItem(createdAt, path, formatSize(fileSize), 1, this.context.getResources()));
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Picks the unit by 1024 steps: 1536 bytes falls in the second band and is formatted as 1.5
     * with " KB"; anything from 1024^3 up is shown in GB.
     */
    private String formatSize(double a) {
        StringBuilder sb = new StringBuilder();
        if (a < 1024) {
            sb.append(ClipboardUtils.formatPrice(a, 2));
            sb.append(" B");
        } else if (a < 1024 * 1024) {
            sb.append(ClipboardUtils.formatPrice(a / 1024, 2));
            sb.append(" KB");
        } else if (a < 1024 * 1024 * 1024) {
            sb.append(ClipboardUtils.formatPrice(a / (1024* 1024), 2));
            sb.append(" MB");
        } else {
            sb.append(ClipboardUtils.formatPrice(a / (1024* 1024 * 1024), 2));
            sb.append(" GB");
        }
        return sb.toString();
    }

    private List<DrawerItem> listFolder(DrawerItem anItem)
    {
        // A missing item or path falls back to the storage root entry.
        if (anItem == null || anItem.path == null)
            anItem = this.items[4];
        // listFiles returns null when the path is not a readable directory, and the result then
        // stays empty.
        File[] files = new File(anItem.path).listFiles();
        List<DrawerItem> result  = new ArrayList<DrawerItem>();
        if (files != null)
        {
            // directories first, then files
            List<DrawerItem> cache = new ArrayList<DrawerItem>();
            for (File item : files)
            {
                if (item.isDirectory())
                {
                    int count = 0;
                    // Counts only the direct children; an unreadable subdirectory shows "Items:
                    // 0".
                    File[] sub = item.listFiles();
                    if (sub != null) count = sub.length;
                    result.add(new DrawerItem(item.getName(), item.getAbsolutePath(), "Items: " + count, 0, this.context.getResources()));
                }
                else cache.add(new DrawerItem(item.getName(), item.getAbsolutePath(), formatSize(item.length()), 1, this.context.getResources()));
            }
            // Within each group, the order is whatever listFiles returned, unsorted.
            result.addAll(cache);
        }
        return result;
    }

    /**
     * A null item asks for the top level of the selected category; otherwise its title filters
     * media results, or its path is listed for folder categories.
     */
    public List<DrawerItem> loadEntries(DrawerItem anItem)
    {
        String name = anItem == null ? null : anItem.title;
        switch(this.selectedIndex)
        {
            case 0:
                return this.queryMediaItems(name, imageProjection, items[0].uri);
            case 1:
                return this.queryMediaItems(name, videoProjection, items[1].uri);
            case 2:
                return this.queryMediaItems(name, audioProjection, items[2].uri);
            case 3:
                // The download category starts at the public downloads folder, while storage with
                // a null item reaches the root through listFolder's fallback.
                return this.listFolder(anItem == null ? items[3] : anItem);
            case 4:
                return this.listFolder(anItem);
            // Same as case 0, so any unexpected index shows images.
            default:
                return this.queryMediaItems(name, imageProjection, items[0].uri);
        }
    }

    public String getSelectedTitle()
    {
        return this.items[this.selectedIndex].title;
    }

    /**
     * Returns a category, not a loaded entry; an out-of-range position gives null, which getView
     * checks for.
     */
    @Override
    public DrawerItem getItem(int position)
    {
        if (position < 0 || position >= this.items.length)  return null;
        return this.items[position];
    }

    @Override
    public int getCount()
    {
        if (this.items.length == 0) return 0;
        return this.items.length;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {
        View rowView    = ((convertView == null) ?
                this.inflater.inflate(R.layout.drawer_record, parent, false) : convertView);

        // Rows are recycled, so both branches are needed to clear a highlight left from another
        // position.
        if (this.selectedIndex == pos)  rowView.setBackgroundColor(this.activeColor);
        else                            rowView.setBackgroundColor(this.normalColor);

        DrawerItem record = this.getItem(pos);
        if (record == null) return rowView;
        TextView name = (TextView) rowView.findViewById(R.id.drawer_name);
        if (name != null) name.setText(record.title);
        View numeric = rowView.findViewById(R.id.numeric_indicator);
        // Category rows never show the numeric indicator, and hiding it also resets recycled rows.
        if (numeric != null) numeric.setVisibility(View.GONE);
        ImageView icon = (ImageView)rowView.findViewById(R.id.drawer_icon);
        if (icon != null)
            icon.setImageResource(record.iconId);
        return rowView;
    }

    public void setSelectedIndex(int anIndex)
    {
        // An out-of-range index resets the selection to 0, the images category.
        this.selectedIndex = anIndex < 0 || anIndex >= this.items.length ? 0 : anIndex;
    }
}
