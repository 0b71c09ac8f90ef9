package unnamed;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.syronix.metatrader4.R;

/**
 * The phone title bar (the activity's toolbar, layout custom_title): shows a page's title,
 * subtitle and menu, and lets the page tint the title.
 */
public class ToolbarColorable extends ActionBarController {

    public ToolbarColorable(Fragment fragment, PopupPresenter presenter) {
        // The 2 is passed as given; the ids name the title, menu and overflow views.
        super(2, R.id.actionbar_title, R.id.actionbar_menu, R.id.actionbar_more, fragment, presenter);
    }

    /** Shows the subtitle line; a null text hides it. */
    @Override
    public void showSubtitle(String text, int textSize) {
        final View view = findFragmentView(R.id.actionbar_subtitle);
        // A missing subtitle view, or one that is not a TextView, is skipped.
        if (view instanceof TextView) {
            final TextView txt = (TextView) view;
            txt.setText(text);
            // With a fixed text size the layout's size stays and textSize is ignored.
            if (!DisplayUtils.hasFixedTextSize()) {
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            // The text is set before hiding, so a null text also clears the line.
            txt.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    /** Tints the title and the back icon with the colour resource. */
    public void setTitleColor(int colorRes) {
        tintTitle(colorRes);
    }
}
