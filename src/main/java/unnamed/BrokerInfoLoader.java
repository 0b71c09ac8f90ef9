/*
 * Searches for brokers by keyword through one signed POST request and returns the parsed list.
 * call() builds the form body with SearchUrlBuilder, and openConnection sends it with an encoded
 * User-Agent and a Cookie built from the agent configuration. call() then checks the response
 * code, reads the body, verifies the signature against the response headers and body, and parses
 * the brokers. An empty or null keyword, or a 404 response, yields an empty list. Success also
 * stores the server-reported country in TerminalInstance as a side effect.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.syronix.metatrader4.network.BrokerInfo;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalNetwork;
import net.syronix.tools.BrokerSignature;

// get broker info by company request
public class BrokerInfoLoader implements Callable<List<BrokerInfo>> {

    /**
     * Builds the signed request body; withKeyword must set a non-empty keyword before build is
     * called, or build throws IllegalArgumentException.
     */
    static class SearchUrlBuilder {
        private String keyword = null;
        private final Signer signer;

        public SearchUrlBuilder(Signer signer) {
            this.signer = signer;
        }

        public String build() {
            if (keyword == null || keyword.isEmpty()) {
                throw new IllegalArgumentException("Search keyword can't be null or empty");
            }

            String search = null;
            try {
                search = URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
            // If UTF-8 encoding fails, search stays null and build returns null instead of a body.
            if (search == null) {
                return null;
            }

            // The signed text uses the raw keyword plus a fixed code=mt4 pair, while the body
            // carries the URL-encoded keyword. For example, keyword "a b" signs "company=a
            // b&code=mt4" and sends "company=a+b&signature=...".
            String params = String.format("company=%s&code=mt4", keyword);
            String signature = signer.signHex(params);
            return String.format("company=%s&signature=%s", search, signature);
        }

        public SearchUrlBuilder withKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }
    }

    @NonNull
    private final Context context;
    @Nullable
    private final String keyword;

    public BrokerInfoLoader(@NonNull Context context, @Nullable String keyword) {
        this.context = context;
        this.keyword = keyword;
    }

    private HttpURLConnection openConnection(String body) throws IOException {
        String urlString = "https://updates.vendor.example/public/mt4/network/mobile";
        URL url = new URL(urlString);
        HttpURLConnection connection = ConnectionFactory.open(url);
        if (connection == null) {
            throw new IOException("Can't open connection. Connection is null.");
        }
        // Allows 9 seconds to connect and 3 seconds per read.
        connection.setConnectTimeout(9000);
        connection.setReadTimeout(3000);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        // The User-Agent header is set only when the agent string is non-empty, and it goes
        // through HeaderEncoder first.
        String s = HeaderEncoder.getUserAgent();
        if (!TextUtils.isEmpty(s)) {
            s = HeaderEncoder.encode(s);
            connection.setRequestProperty("User-Agent", s);
        }
        AgentConfig config = AgentConfig.create(null, this.context);
        TerminalNetwork terminalNetwork = TerminalInstance.getInstance();
        // The cookie depends on the current terminal's server name; when there is no terminal
        // instance, null is passed instead.
        String cookie = config.buildParams(terminalNetwork != null ? terminalNetwork.getServerName() : null);
        if (!TextUtils.isEmpty(cookie)) {
            connection.setRequestProperty("Cookie", HeaderEncoder.encode(cookie));
        }
        // The body is written as UTF-8 and the streams are closed before the connection is
        // returned, so the request has been sent when call() reads the response.
        if (body != null) {
            OutputStream os = connection.getOutputStream();
            Charset charset = StandardCharsets.UTF_8;
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, charset));
            writer.write(body);
            writer.flush();
            writer.close();
            os.close();
        }
        return connection;
    }

    @Override
    @NonNull
    public List<BrokerInfo> call() throws Exception {
        // Returns an empty result without any network access when there is nothing to search for.
        if ((this.keyword == null) || this.keyword.isEmpty()) {
            return new ArrayList<>();
        }
        BrokerSignature signature = new BrokerSignature();
        BrokerInfoLoader.SearchUrlBuilder searchUrlBuilder = new BrokerInfoLoader.SearchUrlBuilder(signature);
        String body = searchUrlBuilder.withKeyword(this.keyword).build();
        HttpURLConnection httpURLConnection = this.openConnection(body);
        Map<String, List<String>> headers = httpURLConnection.getHeaderFields();
        int perCode = httpURLConnection.getResponseCode();
        // A 404 is treated as "no brokers found", not as an error.
        if (perCode == 404) {
            return new ArrayList<>();
        }
        // Any other non-200 code, or missing headers, fails with the code and the server's
        // message.
        if (headers == null || perCode != 200) {
            String message = httpURLConnection.getResponseMessage();
            throw new IOException("HTTP code: " + perCode + ", message: " + message);
        }
        body = HttpResponseReader.readResponseBody(httpURLConnection);
        // The body is checked against the signature carried in the headers before it is parsed, so
        // an unsigned or altered response is rejected.
        if (!signature.checkSignature(headers, body)) {
            throw new IOException("Wrong signature");
        }
        BrokerSnapshot brokerSnapshot = new BrokerJsonParser().parseBrokers(body);
        if (brokerSnapshot == null) {
            throw new IOException("Can't parse response: " + body);
        }
        // The country from the response is published to TerminalInstance before the brokers are
        // returned.
        TerminalInstance.setStatusCountry(brokerSnapshot.serverInfo.country);
        return brokerSnapshot.brokers;
    }
}
