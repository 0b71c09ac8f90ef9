/*
 * Static view helpers. They color a tagged span of text, show or hide the keyboard either through
 * InputMethodManager or through window insets, open view intents and web links, and fade views in.
 * The inset helpers check IME visibility from the root insets first, so they act only when the
 * state would change.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

public class ViewUtils {

    private static class TagFormatter {

        /**
         * Languages whose closing tag puts the slash last. Matching is exact, so "ar" matches but
         * "AR" or "ar-EG" do not.
         */
        private static String rtlLanguages[] = {"ar", "fa"};
        private String language;

        public TagFormatter(String language) {
            this.language = language;
        }

        /**
         * A null language fails at equals.
         */
        private boolean isRtlLanguage(String language) {
            boolean found = false;
            for (String lang : rtlLanguages)
                found = found || (language.equals(lang));
            return found;
        }

        public String closingTag(String tag) {
            // For example, tag "link" closes as "[link/]" for "ar" and as "[/link]" otherwise.
            return isRtlLanguage(language) ? "[" + tag + "/]" : "[/" + tag + "]";
        }

        public String openingTag(String tag) {
            return "[" + tag + "]";
        }
    }

    /**
     * Removes the tags and colors the text that was between them. For example, "Tap
     * [link]here[/link]" becomes "Tap here" with span 4 to 8: the closing tag is found at 14,
     * minus the 6-character opening tag.
     */
    public static SpannableString colorLinkText(String tag, int color, String text, String language) {
        TagFormatter formatter = new TagFormatter(language);

        String tagOpen = formatter.openingTag(tag);
        String tagClose = formatter.closingTag(tag);

        int start = text.indexOf(tagOpen);
        int end = text.indexOf(tagClose);

        text = text.replace(tagOpen, "").replace(tagClose, "");
        // end was found before the tags were removed, and only the opening tag lies before it, so
        // only that tag's length is subtracted.
        end = end - tagOpen.length();

        try {
            SpannableString spannable = new SpannableString(text);
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        } catch (IndexOutOfBoundsException exception) {
            return null;
        }
    }

    /**
     * Does nothing if either argument is null.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideImeInsets(Window window, View rootView) {
        // Asks the controller to hide only when the IME is currently reported visible.
        if (isImeVisible(rootView)) {
            WindowCompat.getInsetsController(window, rootView)
                    .hide(WindowInsetsCompat.Type.ime());
        }
    }

    /**
     * A view without root insets, such as one not attached to a window, counts as having no
     * visible IME.
     */
    public static boolean isImeVisible(View rootView) {
        if (rootView == null) {
            return false;
        }

        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(rootView);
        return insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
    }

    public static void startViewIntent(Context context, Uri uri) {
        if (context == null) {
            return;
        }

        try {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException | SecurityException ex) {
            // no applications to resolve
        }
    }

    public static void openWebLink(Context context, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        startViewIntent(context, Uri.parse(url));
    }

    /**
     * Colors the text between [link] tags and makes the whole TextView, not only the colored part,
     * clickable. A null result from colorLinkText leaves the view with empty text.
     */
    public static void setLinkText(TextView textView, int color, String text, View.OnClickListener clickListener, String language) {
        SpannableString spannable = colorLinkText("link", color, text, language);
        textView.setText(spannable);
        textView.setOnClickListener(clickListener);
    }

    public static void showKeyboard(Context context, EditText editText) {
        if (context == null) {
            return;
        }

        // The field is focused first, because showSoftInput works on the view that has input
        // focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void showImeInsets(Window window, View rootView) {
        // Asks the controller to show only when the IME is not already reported visible.
        if (!isImeVisible(rootView)) {
            WindowCompat.getInsetsController(window, rootView)
                    .show(WindowInsetsCompat.Type.ime());
        }
    }


    /** Fades the view in over the given time. */
    public static void animateIn(View view, long duration) {
        animateIn(view, duration, 0);
    }

    /** Fades the view in over the given time, after the given delay. */
    public static void animateIn(View view, long duration, long startDelay) {
        // Alpha is reset to 0 first, so the fade always starts from invisible, even if the view
        // was already showing.
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration).setStartDelay(startDelay).start();
    }
}
