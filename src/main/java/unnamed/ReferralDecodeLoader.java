/*
 * Loader that fetches a campaign decode response once and applies what it contains. buildUrl
 * returns null once the "Preferential.Decoded" setting is true, and handleStream sets that setting
 * first, so any handled response counts as done, even an empty one. The body is read as UTF-8 text
 * and parsed as a URL query for utm_source, utm_campaign and server or servers. Those values are
 * reported and then set the server list and the terminal's UTM parameters. When no query
 * parameters arrive, only the labeled-server loader is marked loaded.
 */
package unnamed;

import android.net.UrlQuerySanitizer;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.syronix.metatrader4.MT4Application;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.Settings;

public class ReferralDecodeLoader extends DataLoader {
    /**
     * Reads the whole stream as UTF-8 in 1024-char chunks. Null input gives "", and an IOException
     * is logged and also yields "", dropping any text read so far.
     */
    private static String readStream(final InputStream inputStream) {
        if (inputStream == null) return "";
        final char[] array = new char[1024];
        try {
            final Reader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            final StringBuilder sb = new StringBuilder();
            while (true) {
                final int read = inputStreamReader.read(array);
                // read returns -1 at end of stream; a 0 is handled the same way and also ends the
                // loop.
                if (read <= 0) {
                    break;
                }
                sb.append(new String(array, 0, read));
            }
            return sb.toString();
        }
        catch (IOException ex) {
            Journal.add("Referral", "I/O error while read: %s", ex.getMessage());
            return "";
        }
    }
    
    @Override
    public boolean isDuplicateOf(final DataLoader dataLoader) {
        // Any other ReferralDecodeLoader counts as a duplicate, whatever its request.
        return dataLoader instanceof ReferralDecodeLoader;
    }
    
    @Override
    public String getCommandName() {
        return "GoogleApiDecodeLoader";
    }
    
    @Override
    public String buildUrl(final LoadRequest loadRequest) {
        // Returns null once a response has been handled.
        if (Settings.getBoolean("Preferential.Decoded", false)) {
            return null;
        }
        final Object object = Settings.getObject("Referral");
        // A stored ReferralInfo has its query appended after "?"; any other stored object, or none
        // at all, gives the bare endpoint.
        return "https://content.mql5.com/api/google/campaign/decode" + ((object instanceof ReferralInfo) ? ("?" + ((ReferralInfo)object).query) : "");
    }
    
    @Override
    public void handleStream(final InputStream inputStream, final int n) {
        FintezaHelper.resetState(MT4Application.getContext());
        // Set before parsing, so even a response with no usable parameters stops later buildUrl
        // calls from producing a URL.
        Settings.putBoolean("Preferential.Decoded", true);
        final UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer();
        // Without this, the sanitizer would drop every parameter not registered with it, leaving
        // the list empty.
        urlQuerySanitizer.setAllowUnregisteredParamaters(true);
        urlQuerySanitizer.parseQuery(readStream(inputStream));
        final List<UrlQuerySanitizer.ParameterValuePair> parameterList = urlQuerySanitizer.getParameterList();
        if (parameterList != null) {
            if (parameterList.size() != 0) {
                String source = null;
                String campaign = null;
                List<String> list = null;
                // If a key repeats, its last value wins; "server" and "servers" fill the same
                // list.
                for (int i = 0; i < parameterList.size(); ++i) {
                    final UrlQuerySanitizer.ParameterValuePair parameterValuePair = parameterList.get(i);
                    if (TextUtils.equals("utm_campaign", parameterValuePair.mParameter)) {
                        campaign = parameterValuePair.mValue;
                    }
                    if (TextUtils.equals("utm_source", parameterValuePair.mParameter)) {
                        source = parameterValuePair.mValue;
                    }
                    if (TextUtils.equals("servers", parameterValuePair.mParameter) || TextUtils.equals("server", parameterValuePair.mParameter)) {
                        // Splits on commas, so "a,b" becomes [a, b]; an empty value still gives a
                        // one-element list holding "".
                        list = new ArrayList<String>(Arrays.asList(parameterValuePair.mValue.split(",")));
                    }
                }
                // Any parameter that was absent is reported as null.
                FintezaEvents.confirmUniq(source, campaign, list);
                // A non-empty list replaces the stored servers; otherwise the labeled-server
                // loader is only marked loaded.
                if (list != null && list.size() > 0) {
                    ServerList.setServers(list);
                }
                else {
                    LabeledServersLoader.markLoaded();
                }
                // The first server is passed as the chosen one, or null when there are none; the
                // true flag is passed in both branches.
                if (list != null && list.size() > 0) {
                    TerminalInstance.applyUtmParams(source, campaign, list.get(0), true);
                }
                else {
                    TerminalInstance.applyUtmParams(source, campaign, null, true);
                }
                return;
            }
        }
        // Reached only when the response had no query parameters, so nothing is reported and no
        // UTM values are applied.
        LabeledServersLoader.markLoaded();
    }
    
    @Override
    public boolean isAuthRequired() {
        return true;
    }
}
