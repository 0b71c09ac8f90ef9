/*
 * Reports app analytics events through FintezaConnect.pushEventOur, each method naming one fixed
 * event and attaching its parameters either as a string map or as a ready-made query string. Most
 * methods are stateless one-line pushes. confirmUniq keeps a process-wide flag so only its first
 * call ever reports. runStart keeps a day number in Settings so it reports at most once per UTC
 * day. Server names and referrer parameters are URL-encoded, while the numeric review values are
 * appended as plain digits.
 */
package unnamed;

import android.net.UrlQuerySanitizer;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syronix.finteza.FintezaConnect;
import net.syronix.metatrader4.MT4Application;
import net.syronix.metatrader4.tools.Settings;

public class FintezaEvents {

    /**
     * Read and set under the class lock in confirmUniq; once true, every later call in the process
     * returns before building anything.
     */
    private static volatile boolean confirmInProgress;

    public static void  installTradays()
    {
        FintezaConnect.pushEventOur("Install Tradays");
    }
    public static void  openTradays()
    {
        FintezaConnect.pushEventOur("Open Tradays");
    }
    public static void runMt5()
    {
        FintezaConnect.pushEventOur("Run MT5");
    }

    public static void onMqidResult(int resultMqid,
                             String hash)
    {
        // Only zero counts as success; any other code, negative included, reports failure, and the
        // hash argument does not reach the event.
        if (resultMqid == 0)
        {
            FintezaConnect.pushEventOur("MQID Allocated");
        }
        else
        {
            FintezaConnect.pushEventOur("MQID Failed");
        }
    }

    public static void confirmUniq(String server,
                            String FirstServer,
                            List<String> list)
    {

        // confirmation is sent only once per process
        synchronized(FintezaEvents.class)
        {
            if (confirmInProgress)
            {
                return;
            }
            else
            {
                confirmInProgress = true;
            }
        }
        // Joins the non-null entries of list with commas, each URL-encoded so a comma inside a
        // name becomes %2C and cannot be mistaken for a separator; for example ["A B", null, "C"]
        // gives "A+B,C".
        StringBuilder servers = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String item = list.get(i);
                if (item != null) {
                    if (servers.length() != 0) {
                        servers.append(",");
                    }
                    servers.append(URLEncoder.encode(item));
                }
            }
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("servers", servers.toString());
        // A server counts as provided if the joined list is non-empty or either single name is
        // non-empty, but only the list is sent; server and FirstServer never appear in the map.
        boolean isServerProvided = (servers.length() > 0) || (!TextUtils.isEmpty(server) || !TextUtils.isEmpty(FirstServer));
        // Three outcomes: confirmed with a server pushes Confirm with the list; unconfirmed pushes
        // Confirm Fail and restarts uniq initialisation; confirmed without any server pushes
        // Confirm Fail alone.
        boolean uniqConfirmed = FintezaConnect.isUniqConfirmed();

        if (isServerProvided && uniqConfirmed)
        {
            FintezaConnect.pushEventOur("Confirm", map);
        }
        else if (!uniqConfirmed)
        {
            FintezaConnect.pushEventOur("Confirm Fail");
            // Because the flag above stays set, a confirmation that results from this retry is not
            // reported by this method again in the same process.
            FintezaHelper.initUniq(MT4Application.getContext());
        }
        else
        {
            FintezaConnect.pushEventOur("Confirm Fail");
        }
    }

    public static void runStart(String server)
    {


        // Default 0 lies far below any current day number, so the first run on a device always
        // reports.
        long mt5Session = Settings.getLong("Preferential.DaySession", 0L);
        // Integer division by the milliseconds in a day gives whole UTC days since 1970; for
        // example 1700000000000 / 86400000 = 19675.
        long calDaysCurrent = System.currentTimeMillis() / 86400000L;
        // отправляем только для первой сессии дня
        boolean isFirstDayMtSession = calDaysCurrent != mt5Session;


        if (isFirstDayMtSession)
        {
            // buildValueParams returns null for an empty or null server, and that null is passed
            // on as the parameter map.
            Map<String, String> map = buildValueParams(server);
            if (RootDetector.isRooted()) {
                FintezaConnect.pushEventOur("Run Start Root", map);
            }
            else
            {
                FintezaConnect.pushEventOur("Run Start", map);
            }
            // Stored only after pushing, so a later call on the same day sees equal numbers and
            // skips; a clock set back to an earlier day makes them differ and the event is sent
            // again.
            Settings.putLong("Preferential.DaySession", calDaysCurrent);
        }
    }
    public static void accountDelete()
    {
        FintezaConnect.pushEventOur("Account Delete");
    }
    public static void accountDemo()
    {
        FintezaConnect.pushEventOur("Account Demo");
    }
    public static void communityClick()
    {
        FintezaConnect.pushEventOur("Community Click");
    }
    public static void otpLink()
    {
        FintezaConnect.pushEventOur("OTP Link");
    }
    public static void otpUnlink()
    {
        FintezaConnect.pushEventOur("OTP Unlink");
    }
    public static void reviewTechsupport(long currentLogin,
                                  int totalSessions,
                                  long lastupdateInMinutes)
    {
        // Builds a fragment that begins with an ampersand; for 42, 3 and 10 the result is
        // &usage=42&sessions=3&update=10, with currentLogin sent under the key usage.
        StringBuilder values = new StringBuilder();
        values.append("&");
        values.append("usage=");
        values.append(currentLogin);
        values.append("&");
        values.append("sessions=");
        values.append(totalSessions);
        values.append("&");
        values.append("update=");
        values.append(lastupdateInMinutes);
        FintezaConnect.pushEventOur("Review Techsupport", values.toString());
    }
    public static void reviewAppStore(long currentLogin,
                               int totalSessions,
                               long lastupdateInMinutes)
    {
        // Same fragment shape as reviewTechsupport, pushed under a different event name.
        StringBuilder values = new StringBuilder();
        values.append("&");
        values.append("usage=");
        values.append(currentLogin);
        values.append("&");
        values.append("sessions=");
        values.append(totalSessions);
        values.append("&");
        values.append("update=");
        values.append(lastupdateInMinutes);
        FintezaConnect.pushEventOur("Review AppStore", values.toString());
    }
    public static void reviewIgnore(long currentLogin,
                             int totalSessions,
                             long lastupdateInMinutes)
    {
        // Same fragment shape as reviewTechsupport, pushed under a different event name.
        StringBuilder values = new StringBuilder();
        values.append("&");
        values.append("usage=");
        values.append(currentLogin);
        values.append("&");
        values.append("sessions=");
        values.append(totalSessions);
        values.append("&");
        values.append("update=");
        values.append(lastupdateInMinutes);
        FintezaConnect.pushEventOur("Review Ignore", values.toString());
    }
    public static void reviewReject(long currentLogin,
                             int totalSessions,
                             long lastupdateInMinutes)
    {
        // Same fragment shape as reviewTechsupport, pushed under a different event name.
        StringBuilder values = new StringBuilder();
        values.append("&");
        values.append("usage=");
        values.append(currentLogin);
        values.append("&");
        values.append("sessions=");
        values.append(totalSessions);
        values.append("&");
        values.append("update=");
        values.append(lastupdateInMinutes);
        FintezaConnect.pushEventOur("Review Reject", values.toString());
    }
    public static void installAppStore(long refererInstallTimeInMinutes,
                                long refererClickTimeInMinutes,
                                String UtmQuery)
    {
        StringBuilder values = new StringBuilder();
        if (UtmQuery != null) {
            UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer();
            // Without this flag the sanitizer would drop every parameter, since none is registered
            // with it.
            urlQuerySanitizer.setAllowUnregisteredParamaters(true);
            urlQuerySanitizer.parseQuery(UtmQuery);
            List<UrlQuerySanitizer.ParameterValuePair> paramsList = urlQuerySanitizer.getParameterList();
            for (int i = 0; i < paramsList.size(); i++)
            {
                UrlQuerySanitizer.ParameterValuePair pair = paramsList.get(i);
                // Pairs whose value is the literal placeholder (not set) are left out, and every
                // kept name and value is URL-encoded before joining.
                if ((pair != null) && (!TextUtils.equals(pair.mValue, "(not set)")))
                {
                    // The separator goes only between entries, so unlike the review fragments this
                    // string has no leading ampersand.
                    if (values.length() > 0) {
                        values.append("&");
                    }
                    values.append(URLEncoder.encode(pair.mParameter));
                    values.append("=");
                    values.append(URLEncoder.encode(pair.mValue));
                }
            }
        }
        if (values.length() > 0) {
            values.append("&");
        }
        // The two referrer times always close the string; with UtmQuery "utm_source=x" and times 5
        // and 7 the result is utm_source=x&utm_referer_install=5&utm_referer_click=7, and with a
        // null UtmQuery only the two time pairs remain.
        values.append("utm_referer_install=")
                .append(refererInstallTimeInMinutes).append("&")
                .append("utm_referer_click=")
                .append(refererClickTimeInMinutes);

        FintezaConnect.pushEventOur("Install AppStore", values.toString());
    }
    public static void deleteIndicator(String indicator)
    {
        // Null or empty names push nothing; otherwise the name goes under value with unit name,
        // the same map shape addIndicator builds.
        if (TextUtils.isEmpty(indicator))
        {
            return;
        }
        Map<String, String> indicatorParams = new HashMap<String, String>();
        indicatorParams.put("unit", "name");
        indicatorParams.put("value", indicator);

        FintezaConnect.pushEventOur("Indicator Delete", indicatorParams);
    }
    public static void addIndicator(String indicator)
    {
        // Null or empty names push nothing, mirroring deleteIndicator.
        if (TextUtils.isEmpty(indicator))
        {
            return;
        }
        Map<String, String> indicatorParams = new HashMap<String, String>();
        indicatorParams.put("unit", "name");
        indicatorParams.put("value", indicator);

        FintezaConnect.pushEventOur("Indicator Add", indicatorParams);
    }
    public static void logEvent(String category,
                             String valueKey)
    {
        // Delegates with a null extra key.
        logEventWithExtra(category, valueKey, null);
    }
    public static void logEventWithExtra(String category,
                             String valueKey,
                             String extraKey)
    {
    }
    private static Map<String, String> buildValueParams(String value)
    {
        // Null for an empty or null value rather than an empty map; otherwise the value is tagged
        // with unit srv.
        if (TextUtils.isEmpty(value))
        {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("value", value);
        params.put("unit", "srv");
        return params;
    }

}
