package unnamed;

import android.view.View;

public class ViewTags {

    public static void setOwner(View view, TagOwner tagOwner) {
        // The owner is stored under a fixed tag id, so it does not replace the view's plain tag.
        view.setTag(TagIds.tagOwner, tagOwner);
    }
}
