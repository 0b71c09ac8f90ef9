package net.syronix.channels;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Links in chat texts: turns web addresses, e-mails, phone numbers and terminal links into
 * clickable spans, and builds the public link of a chat.
 */
public final class ChatLinks {
    private static final String CHANNELS_URL = "https://www.community.example/en/channels/";
    private static final String USERS_URL = "https://www.community.example/en/users/";

    /**
     * A view that opens the links of its own text; without one, a link opens through the
     * system's URL handling.
     */
    public interface LinkHandler {
        void onLinkClick(String url);
    }

    private ChatLinks() {
    }

    public static void linkify(TextView view) {
        if (view == null) {
            return;
        }
        // Only a view that implements LinkHandler has its links rerouted; other views keep
        // Linkify's URLSpans.
        addLinks(view, Linkify.ALL, view instanceof LinkHandler ? (LinkHandler) view : null);
    }

    public static void addLinks(TextView view, int mask, LinkHandler handler) {
        // Linkify runs first so that routeLinks finds the URLSpans it has just added.
        Linkify.addLinks(view, mask);
        routeLinks(view, handler);
    }

    public static void addPatternLinks(TextView view, Pattern pattern, String scheme,
                                       Linkify.MatchFilter matchFilter, Linkify.TransformFilter transformFilter,
                                       LinkHandler handler) {
        Linkify.addLinks(view, pattern, scheme, matchFilter, transformFilter);
        routeLinks(view, handler);
    }

    /**
     * The chat's public page: its invite link when it has one, otherwise the page of the given
     * user.
     */
    public static String create(ChatDialog dialog, String login) {
        if (dialog != null && !TextUtils.isEmpty(dialog.getInviteLink())) {
            return CHANNELS_URL + dialog.getInviteLink();
        }
        // With no invite link and a null login, the users base URL is returned with nothing
        // appended.
        return USERS_URL + (login != null ? login : "");
    }

    private static void routeLinks(TextView view, LinkHandler handler) {
        // Without a handler, or when the text is not spannable, Linkify's URLSpans stay and open
        // through the system.
        if (handler == null || !(view.getText() instanceof Spannable)) {
            return;
        }
        Spannable text = (Spannable) view.getText();
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        if (spans.length == 0) {
            return;
        }
        // The copy carries the same span objects, so getSpanStart and getSpanEnd still find each
        // span in it.
        SpannableString routed = new SpannableString(text);
        for (URLSpan span : spans) {
            // The URL is read before the span is removed, so the click handler keeps it.
            final String url = span.getURL();
            int start = routed.getSpanStart(span);
            int end = routed.getSpanEnd(span);
            routed.removeSpan(span);
            routed.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    handler.onLinkClick(url);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The new text must be set because the spans were swapped on a copy; the movement method
        // makes ClickableSpans respond to taps.
        view.setText(routed);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
