/*
 * Shares a chat message as a link. It reads the current locale from the context's configuration
 * and maps it to a locale name. It then builds a web address from that name and the message id and
 * passes it to the ActionMatcher, returning the matcher's result.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import net.syronix.channels.ChatMessage;

public class MessageLinkShare {
    private final Context context;
    private final ActionMatcher shareService;
    private final MessagingLocaleMapper localeMapper;

    public MessageLinkShare(Context context, ActionMatcher shareService, MessagingLocaleMapper localeMapper) {
        this.context = context;
        this.shareService = shareService;
        this.localeMapper = localeMapper;
    }

    /**
     * Returns null when the context has no resources or no configuration.
     */
    private Locale getLocale() {
        Resources resources = context.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                return configuration.locale;
            }
        }
        return null;
    }

    public boolean share(ChatMessage message) {
        // A missing message or an id of 0 is refused before any locale lookup.
        if (message == null || message.id == 0) {
            return false;
        }

        Locale locale = getLocale();
        // Without a locale no address can be built, so sharing reports false.
        if (locale == null) {
            return false;
        }

        String url = buildMessageUrl(locale, message);
        return shareService.matches(context, url);
    }

    public String buildMessageUrl(Locale locale, ChatMessage message) {
        // Returns null if either argument is null; otherwise the address ends in "/messaging/"
        // plus the numeric id, e.g. id 42 ends in "/messaging/42".
        if (locale != null && message != null) {
            String localeStr = localeMapper.localeName(locale);
            return "https://www.community.example/" + localeStr + "/messaging/" + message.id;
        }
        return null;
    }
}
