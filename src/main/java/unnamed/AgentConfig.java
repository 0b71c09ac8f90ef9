/*
 * Gathers device and app identifiers and formats them, along with server and referral data, into
 * one semicolon-separated key=value string. create builds a new instance whether or not an earlier
 * one is passed. At construction it reads the build, version, device id and uniq value from their
 * sources. buildParams then combines the stored device id and build with values read fresh on
 * every call: the server id, the last server, the uniq value, the push id and the stored referral
 * object.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import net.syronix.finteza.FintezaConnect;
import net.syronix.metatrader4.terminal.TerminalNative;
import net.syronix.metatrader4.terminal.TerminalNetwork;
import net.syronix.metatrader4.tools.Settings;

public class AgentConfig {
    private static final Object lock = new Object();
    public final String installId;
    public final String appVersion;
    public final String deviceId;
    private String uniqueId;

    private AgentConfig(final Context context) {
        installId = HeaderEncoder.getBuild(context);
        appVersion = HeaderEncoder.getVersion();
        deviceId = TerminalNative.getDeviceID();
        uniqueId = FintezaConnect.getUniq();
    }

    /**
     * The number is formatted in decimal, so the text is never empty and the pair is always
     * appended, including a value of 0.
     */
    private static void appendLongParam(final StringBuilder sb, final String key, final long value) {
        appendParam(sb, key, String.valueOf(value));
    }

    /**
     * Null or empty values are skipped entirely, so no key is left dangling. A ';' goes before
     * every pair except the first. Keys carry their own '=', so tid=A followed by build=B gives
     * tid=A;build=B.
     */
    private static void appendParam(final StringBuilder sb, final String key, final String value) {
        if (!TextUtils.isEmpty(value)) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(key);
            sb.append(value);
        }
    }

    private static String buildQueryString(
            final String deviceId,
            final String build,
            final String server,
            final String serverId,
            final String lastServer,
            final String uniq
    ) {
        // The push id is read here on each call, not stored in the instance.
        final String gcmUid = Settings.getGcmUid();
        final StringBuilder sb = new StringBuilder(256);
        appendParam(sb, "tid=", deviceId);
        appendParam(sb, "mqid=", gcmUid);
        appendParam(sb, "server=", server);
        appendParam(sb, "build=", build);
        appendParam(sb, "srvid=", serverId);
        // The last server is sent only when a server id is present; with an empty server id,
        // srvlast= is left out even if a last server is known.
        if (!TextUtils.isEmpty(serverId)) {
            appendParam(sb, "srvlast=", lastServer);
        }
        appendParam(sb, "_fz_uniq=", uniq);
        // Referral fields are added only when the stored object is a ReferralInfo and isValid
        // returns true. The query is URI-encoded so that its own ';' or '=' cannot split the pair
        // list.
        final Object object = Settings.getObject("Referral");
        if (object instanceof ReferralInfo) {
            final ReferralInfo referralInfo = (ReferralInfo) object;
            if (referralInfo.isValid()) {
                appendParam(sb, "utm_android_referrer=", Uri.encode(referralInfo.query));
                appendLongParam(sb, "referrer_install=", referralInfo.installTime);
                appendLongParam(sb, "referrer_click=", referralInfo.clickTime);
            }
        }
        return sb.toString();
    }

    private static String getNetworkServer() {
        return TerminalNetwork.getLastServer();
    }

    private static String getServerAddress() {
        return TerminalNetwork.getServerId();
    }

    public static AgentConfig create(final AgentConfig agentConfig, final Context context) {
        AgentConfig agentConfig2;
        if (agentConfig == null) {
            agentConfig2 = new AgentConfig(context);
        } else {
            agentConfig2 = new AgentConfig(context, agentConfig);
        }
        return agentConfig2;
    }

    /**
     * installId is sent under the build= key. The uniq value is fetched again here on every call
     * rather than taken from the field.
     */
    public final String buildParams(final String server) {
        final String uniq = FintezaConnect.getUniq();
        return buildQueryString(
            deviceId,
            installId,
            server,
            getServerAddress(),
            getNetworkServer(),
            uniq
        );
    }

    private AgentConfig(final Context context, final AgentConfig agentConfig) {
        installId = HeaderEncoder.getBuild(context);
        appVersion = HeaderEncoder.getVersion();
        deviceId = TerminalNative.getDeviceID();
        uniqueId = FintezaConnect.getUniq();
    }
}
