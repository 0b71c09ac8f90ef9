/*
 * Fluent builder for links tagged with UTM query parameters. Callers use create, optionally
 * campaign, source, term and content, then build or open. build rebuilds the query from the fields
 * on every call. It falls back to Settings for campaign and source, and adds a fixed medium, a
 * network link id, a getUniq value and a codepage. The result is baseUrl followed by the query
 * string, plus a source suffix when referrerSource is set.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import net.syronix.finteza.FintezaConnect;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalNetwork;
import net.syronix.metatrader4.tools.Settings;

public class UtmUrlBuilder {

    private String referrerSource;

    private final String baseUrl;
    /**
     * Sent as iAuth only when non-empty.
     */
    private String authToken;
    private String utmTerm;
    private String utmSource;
    private String utmContent;
    private String utmCampaign;

    /**
     * When false, build skips the UTM step and appends whatever query queryBuilder already holds.
     */
    private boolean utmEnabled = true;

    /**
     * Reused across build calls, which is why build clears its query first.
     */
    private Uri.Builder queryBuilder = new Uri.Builder();

    private UtmUrlBuilder(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String build() {
        if (utmEnabled) {
            // Without this, a second build call would repeat every parameter.
            queryBuilder.clearQuery();

            if (!TextUtils.isEmpty(authToken)) {
                queryBuilder.appendQueryParameter("iAuth", authToken);
            }
            if (!TextUtils.isEmpty(utmCampaign)) {
                queryBuilder.appendQueryParameter("utm_campaign", utmCampaign);
            } else {
                // When no campaign is set, the stored setting is used, and the parameter is left
                // out if that is empty too.
                String campaign =
                        Settings.getString("Preferential.UtmCampaign", null);
                if (!TextUtils.isEmpty(campaign)) {
                    queryBuilder.appendQueryParameter("utm_campaign", campaign);
                }
            }
            queryBuilder.appendQueryParameter("utm_medium", "app");
            if (!TextUtils.isEmpty(utmSource)) {
                queryBuilder.appendQueryParameter("utm_source", utmSource);
            } else {
                // utm_source is always present: either the explicit value or the stored setting
                // with its built-in default.
                String source =
                        Settings.getString(
                                "Preferential.UtmSource", "syronix.mt4.android");
                queryBuilder.appendQueryParameter("utm_source", source);
            }

            if (!TextUtils.isEmpty(utmTerm)) {
                queryBuilder.appendQueryParameter("utm_term", utmTerm);
            }
            if (!TextUtils.isEmpty(utmContent)) {
                queryBuilder.appendQueryParameter("utm_content", utmContent);
            }

            String link = null;
            // utm_link is added only when a terminal instance exists and reports a non-empty id.
            final TerminalNetwork network = TerminalInstance.getInstance();
            if (network != null) {
                link = network.networkLinkId();
            }
            if (!TextUtils.isEmpty(link)) {
                queryBuilder.appendQueryParameter("utm_link", link);
            }

            String uniq = FintezaConnect.getUniq();
            if (!TextUtils.isEmpty(uniq)) {
                queryBuilder.appendQueryParameter("utm_uniq", uniq);
            }

            String wikiCode = LanguageCodeHelper.getCodepage();
            queryBuilder.appendQueryParameter("utm_codepage", wikiCode);
        }

        // The builder has no scheme or path, so its string is just "?" followed by the query, for
        // example baseUrl plus "?utm_medium=app&utm_source=...".
        String url = baseUrl + queryBuilder.toString();
        if (!TextUtils.isEmpty(referrerSource)) {
            // referrerSource is appended as given, without encoding.
            url += "&source=" + referrerSource;
        }

        return url;
    }

    public UtmUrlBuilder campaign(String utmCampaign) {
        this.utmCampaign = utmCampaign;

        return this;
    }

    public UtmUrlBuilder content(String utmContent) {
        this.utmContent = utmContent;

        return this;
    }

    /**
     * Builds the link and passes it to ViewUtils.openWebLink.
     */
    public void open(Context context) {
        ViewUtils.openWebLink(context, build());
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    public static UtmUrlBuilder create(String baseUrl) {
        return new UtmUrlBuilder(baseUrl);
    }

    /**
     * Null or empty values mean the parameter is left out; the other setters behave the same,
     * except that campaign and source fall back to Settings.
     */
    public UtmUrlBuilder term(String utmTerm) {
        this.utmTerm = utmTerm;

        return this;
    }

    public UtmUrlBuilder source(String utmSource) {
        this.utmSource = utmSource;

        return this;
    }
}
