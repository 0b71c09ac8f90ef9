/*
 * Turns a broker-list JSON response into a BrokerSnapshot. parseBrokers reads the top-level
 * "result" array and builds one BrokerInfo per element through parseBroker. parseBroker builds its
 * server list through parseServers, parseServer and parseAccessList. parseBrokers then reads a
 * separate "geo" object from the same text through parseGeo. Missing fields fall back to org.json
 * opt defaults. The whole parse returns null only for malformed top-level JSON, a missing or empty
 * "result" array, or an element that is not an object.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.syronix.metatrader4.network.BrokerInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrokerJsonParser {
    /**
     * Returns null for null or empty text and for text that does not parse. It also returns null
     * when "result" is missing or is not an array, because optJSONArray gives null in that case.
     */
    private JSONArray parseResultArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        JSONArray result;
        try {
            JSONObject wrapper = new JSONObject(json);
            result = wrapper.optJSONArray("result");
        } catch (JSONException e) {
            return null;
        }

        return result;
    }

    /**
     * Create broker object
     */
    private BrokerInfo parseBroker(JSONObject jObj) {
        // A missing key gives an empty string from optString. Note the key-to-field mapping:
        // "genericEmail" goes into serverOwner and "phone" into supportPhone.
        final String company = jObj.optString("company");
        final String regNumber = jObj.optString("registrationNumber");
        final String address = jObj.optString("registrationAddress");
        final String officeLocation = jObj.optString("officesLocation");
        final String website = jObj.optString("website");
        final String serverOwner = jObj.optString("genericEmail");
        final String abuseEmail = jObj.optString("abuseEmail");
        final String supportPhone = jObj.optString("phone");
        final String abuseUrl = jObj.optString("abuseUrl");
        // A missing or non-boolean "limitedAccess" reads as false.
        final boolean isLimitedAccess = jObj.optBoolean("limitedAccess");
        final String logoHash = jObj.optString("logoHash");

        JSONArray jServers = jObj.optJSONArray("servers");
        // A missing "servers" array gives an empty list rather than null, because parseServers
        // accepts null.
        final List<ItemDescriptor> execServers = parseServers(jServers);

        // The constructor takes the registration number before the company name, the reverse of
        // the order in which they were read.
        return new BrokerInfo(regNumber, company, address, officeLocation, website, serverOwner,
                abuseEmail, supportPhone, abuseUrl, isLimitedAccess, logoHash, execServers);
    }

    /**
     * Returns an empty list when the array is null; otherwise each entry is added in its string
     * form, in order.
     */
    private List<String> parseAccessList(JSONArray jArray) {
        List<String> list = new ArrayList<>();
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                final String url = jArray.optString(i);
                if (url != null) {
                    list.add(url);
                }
            }
        }
        return list;
    }

    /**
     * Parses the whole response again, separately from parseResultArray. It returns null on bad
     * JSON or when there is no "geo" object. The coordinates stay strings, and longitude is passed
     * before latitude.
     */
    private GeoInfo parseGeo(String json) {
        JSONObject wrapper;
        try {
            wrapper = new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }

        JSONObject jObj = wrapper.optJSONObject("geo");
        if (jObj == null) {
            return null;
        }

        return new GeoInfo(jObj.optString("ip"),
                jObj.optString("country"),
                jObj.optString("city"),
                jObj.optString("longitude"),
                jObj.optString("latitude"));
    }

    /**
     * An element that is not an object makes optJSONObject return null, and parseServer then
     * returns null. Such elements are skipped instead of ending the parse.
     */
    private List<ItemDescriptor> parseServers(JSONArray jServers) {
        List<ItemDescriptor> servers = new ArrayList<>();
        if (jServers != null) {
            for (int i = 0; i < jServers.length(); i++) {
                JSONObject jObj = jServers.optJSONObject(i);
                ItemDescriptor server = parseServer(jObj);
                if (server != null) {
                    servers.add(server);
                }
            }
        }
        return servers;
    }

    /**
     * Create broker list from json
     */
    public BrokerSnapshot parseBrokers(String json) {
        List<BrokerInfo> brokers = new LinkedList<>();
        JSONArray jArray = parseResultArray(json);
        if (jArray == null) {
            return null;
        }

        final int count = jArray.length();
        // An empty array is handled like a failure and also yields null, not an empty snapshot.
        if (count== 0) {
            return null;
        }

        try {
            for (int i = 0; i < count; i++) {
                // getJSONObject throws for an element that is not an object, and the catch below
                // then drops the whole list. parseServers instead skips such entries.
                JSONObject jObj = jArray.getJSONObject(i);
                if (jObj != null) {
                    brokers.add(parseBroker(jObj));
                }
            }
        } catch (JSONException e) {
            return null;
        }

        BrokerSnapshot snapshot = new BrokerSnapshot();
        snapshot.brokers = brokers;
        // A failed geo parse leaves serverInfo null, but the snapshot with its brokers is still
        // returned.
        snapshot.serverInfo = parseGeo(json);

        return snapshot;
    }

    /**
     * Creates broker server object
     */
    public ItemDescriptor parseServer(JSONObject jObj) {
        // A null object yields null, which parseServers uses to skip the entry.
        if (jObj != null) {
            final String name = jObj.optString("name");
            final JSONArray jUrls = jObj.optJSONArray("access");
            final List<String> urls = parseAccessList(jUrls);
            // "isDemo" is read as an int and becomes the descriptor's type; it is 0 when missing.
            final int type = jObj.optInt("isDemo");
            final String leverage = jObj.optString("leverage");
            final String group = jObj.optString("group");
            int deposit = 0;
            try {
                // Deposit arrives as a string. "500" parses to 500. A missing key (empty string)
                // or text such as "1,000" throws, and deposit stays 0.
                deposit = Integer.parseInt(jObj.optString("deposit"));
            } catch (Exception e) {
                // do nothing
            }

            return new ItemDescriptor(name, urls, type, leverage, group, deposit);
        }
        return null;
    }
}
