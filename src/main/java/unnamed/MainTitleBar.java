/*
 * ActionBarController for the main title bar, with up to six bar positions and the main title,
 * menu and overflow button ids. It also fills a subtitle view.
 */
package unnamed;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.syronix.metatrader4.R;

public class MainTitleBar extends ActionBarController {

    public MainTitleBar(Fragment fragment, PopupPresenter presenter) {
        super(6, R.id.main_title, R.id.main_menu, R.id.menu_other_right_button, fragment, presenter);
    }

    @Override
    public void showSubtitle(String text, int textSize) {
        final TextView txt = findSubtitleView();

        if (txt != null) {
            txt.setText(text);
            if (!DisplayUtils.hasFixedTextSize()) {
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            // Only null hides the subtitle; an empty string keeps it visible.
            txt.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A NullPointerException from the lookup is turned into null, so showSubtitle quietly does
     * nothing.
     */
    protected TextView findSubtitleView() {
        TextView txt;
        try {
            txt = (TextView) findFragmentView(R.id.main_subtitle);
        } catch (NullPointerException e) {
            txt = null;
        }

        return txt;
    }
}
