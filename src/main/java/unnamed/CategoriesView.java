/*
 * Builds a vertical layout of two fixed rows above a list of check boxes, then fills the list from
 * the terminal's news. refresh counts messages per category, sorts the categories by name and
 * rebuilds the check boxes; each new category takes its check state from the list refresh is about
 * to replace. Check boxes write straight into their category objects, which getCategories returns.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.types.NewsCategory;
import net.syronix.metatrader4.types.NewsMessage;

/**
 * The news categories page: a "favorites" row, an "all categories" row, and below them one check
 * box per category found in the news feed, with its count. getCategories hands the check boxes'
 * state to the terminal; setFavorites marks which of the two rows was chosen.
 */
public class CategoriesView extends ScrollView {
    private final LinearLayout favoritesRow;
    private final LinearLayout categoriesRow;
    private final LinearLayout list;
    /**
     * Matches the check boxes one to one; replaced on each refresh.
     */
    private final List<NewsCategory> categories = new ArrayList<>();
    /**
     * Starts false, so the categories row is active and the list shows.
     */
    private boolean favorites;

    public CategoriesView(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        favoritesRow = createRow(context, R.id.layout_favorites, context.getString(R.string.add_to_favorites));
        categoriesRow = createRow(context, R.id.layout_categories, context.getString(R.string.categories));
        content.addView(favoritesRow);
        content.addView(categoriesRow);

        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        content.addView(list);
        refresh();
    }

    private static LinearLayout createRow(Context context, int id, String title) {
        LinearLayout row = new LinearLayout(context);
        row.setId(id);
        row.setClickable(true);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16 dp to pixels for the screen's density; at density 2.0 that is 32 px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(context);
        text.setText(title);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        row.addView(text);
        return row;
    }

    /** Re-reads the categories and their counts from the news feed, keeping the check marks. */
    public void refresh() {
        // TreeMap keeps the categories sorted by name.
        Map<String, NewsCategory> found = new TreeMap<>();
        TerminalInstance terminal = TerminalInstance.getInstance();
        // With no terminal the map stays empty and the list ends up with no check boxes.
        if (terminal != null) {
            List<NewsMessage> news = new ArrayList<>();
            terminal.newsGetByCategoriesOrFavorites(0, news);
            for (NewsMessage message : news) {
                String name = String.valueOf(message.category);
                NewsCategory category = found.get(name);
                if (category == null) {
                    // isVisible searches the old list, which still holds the previous refresh's
                    // categories, so check marks survive; this depends on the lookup happening
                    // before the clear below.
                    found.put(name, category = new NewsCategory(name, 0, isVisible(name)));
                }
                // Three messages in one category give a count of 3, shown as "name (3)".
                category.count++;
            }
        }
        categories.clear();
        categories.addAll(found.values());
        list.removeAllViews();
        for (final NewsCategory category : categories) {
            CheckBox box = new CheckBox(getContext());
            box.setText(category.name + " (" + category.count + ")");
            box.setChecked(category.isVisible);
            // Writes into the category itself, so getCategories sees the current check marks
            // without reading the views.
            box.setOnCheckedChangeListener((button, checked) -> category.isVisible = checked);
            list.addView(box);
        }
        // Re-applies the rows' state and the list's visibility after the rebuild.
        updateRows();
    }

    private boolean isVisible(String name) {
        for (NewsCategory category : categories) {
            if (name.equals(category.name)) {
                return category.isVisible;
            }
        }
        // a category seen for the first time is shown
        return true;
    }

    public void setFavorites(boolean favorites) {
        this.favorites = favorites;
        updateRows();
    }

    private void updateRows() {
        favoritesRow.setActivated(favorites);
        categoriesRow.setActivated(!favorites);
        list.setVisibility(favorites ? View.GONE : View.VISIBLE);
    }

    public List<NewsCategory> getCategories() {
        // A copy, so the caller can change it without touching the held list.
        List<NewsCategory> result = new ArrayList<>(categories);
        // the unnamed category carries the favourites choice to the terminal
        result.add(0, new NewsCategory(null, 0, favorites));
        // With two categories this returns three entries, the null-named one first.
        return result;
    }
}
