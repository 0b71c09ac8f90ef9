/*
 * Builds field labels that can end with a colored required-marker asterisk.
 */
package unnamed;

import net.syronix.channels.R;

import android.content.res.Resources;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class RequiredTextUtils {

    public static CharSequence requiredLabelRes(Resources resources, int res, boolean required) {
        String text = resources.getString(res);
        return requiredLabel(resources, text, required);
    }

    public static CharSequence requiredLabel(Resources resources, String text, boolean required) {
        if (required) {
            int length = text.length();
            SpannableString spannable = new SpannableString(text + " *");
            // The span covers only the asterisk: for "Name", length is 4, the full text is "Name
            // *", and the range from 5 to 6 leaves the space at index 4 uncolored.
            spannable.setSpan(new ForegroundColorSpan(resources.getColor(R.color.required_mark)), length + 1, length + 2, 0);
            return spannable;
        }
        // A label that is not required comes back unchanged, with no trailing space added.
        return text;
    }
}
