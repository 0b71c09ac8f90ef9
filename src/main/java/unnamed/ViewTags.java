/*
 * Attaches a TagOwner to a view under a keyed tag, leaving the view's plain tag untouched.
 */
package unnamed;

import net.syronix.channels.R;

import android.view.View;

public class ViewTags {

    public static void setOwner(View view, TagOwner tagOwner) {
        view.setTag(R.id.tag_owner, tagOwner);
    }
}
