package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Set;

/**
 * Builds a link to the web site tagged with where it was opened from (utm_source, utm_medium,
 * utm_campaign), then opens it through the link handlers or shares it. The tags are added only
 * to links on the given site, when one is given.
 */
public class DialogSyncer {
    private final Set<MessageHandler> handlers;
    private final AuthTokenProvider mqidProvider;
    private final LocaleProvider localeProvider;
    private String url;
    private String text;
    private String source;
    private String medium;
    private String campaign;
    private String site;

    public DialogSyncer(Set<MessageHandler> handlers, AuthTokenProvider mqidProvider, LocaleProvider localeProvider) {
        this.handlers = handlers;
        this.mqidProvider = mqidProvider;
        this.localeProvider = localeProvider;
    }

    public DialogSyncer setUrl(String url) {
        this.url = url;
        return this;
    }

    public DialogSyncer setText(String text) {
        this.text = text;
        return this;
    }

    public DialogSyncer setSource(String source) {
        this.source = source;
        return this;
    }

    public DialogSyncer setMedium(String medium) {
        this.medium = medium;
        return this;
    }

    public DialogSyncer setCampaign(String campaign) {
        this.campaign = campaign;
        return this;
    }

    public DialogSyncer setSite(String site) {
        this.site = site;
        return this;
    }

    /** The tagged link, or null when no URL was set. */
    public Uri build() {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // A link with no host, e.g. a relative one, is never tagged when a site is set.
        if (!TextUtils.isEmpty(site) && (host == null || !host.endsWith(site))) {
            return uri;
        }
        Uri.Builder builder = uri.buildUpon();
        if (!TextUtils.isEmpty(source)) {
            builder.appendQueryParameter("utm_source", source);
        }
        if (!TextUtils.isEmpty(medium)) {
            builder.appendQueryParameter("utm_medium", medium);
        }
        if (!TextUtils.isEmpty(campaign)) {
            builder.appendQueryParameter("utm_campaign", campaign);
        }
        return builder.build();
    }

    /**
     * Returns false when there is no link or no handler opened it.
     */
    public boolean open(Activity activity) {
        Uri uri = build();
        if (uri == null || activity == null) {
            return false;
        }
        for (MessageHandler handler : handlers) {
            if (handler.handle(activity, uri)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Offers the text and the link to the apps that take shared text.
     */
    public boolean share(Activity activity) {
        Uri uri = build();
        if (uri == null || activity == null) {
            return false;
        }
        String body = TextUtils.isEmpty(text) ? uri.toString() : text + " " + uri;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(Intent.createChooser(intent, null));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
