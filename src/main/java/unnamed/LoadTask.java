package unnamed;

import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.Settings;

/**
 * Synchronizes the clock used for one-time passwords with the web API's time: the Date header of
 * a request to the default API point, taken at the middle of the round trip. On success the
 * difference (server minus device, in seconds) is kept as "OTP.TimeDelta", which the terminal
 * applies when it starts, and the time of the sync as "OTP.SyncTime" (ms). The result is the
 * difference, or null when the time could not be read.
 */
public class LoadTask extends AsyncTask<Void, Void, Long> {
    /** The caller's resources; the sync itself needs none of them. */
    public LoadTask(Resources resources) {
    }

    @Override
    protected Long doInBackground(Void... params) {
        // A null connection and a failed open both end the sync with a null result.
        HttpURLConnection connection;
        try {
            connection = ConnectionFactory.open(new URL(LoadRequest.getDefaultUrl()));
        } catch (IOException e) {
            return null;
        }
        if (connection == null) {
            return null;
        }
        try {
            // 9 s to connect and 3 s to read; a timeout is an IOException and gives null.
            connection.setConnectTimeout(9000);
            connection.setReadTimeout(3000);
            // HEAD, since only the Date header is needed.
            connection.setRequestMethod("HEAD");
            // The server stamp is compared with the middle of the round trip to halve the network
            // delay.
            long sent = System.currentTimeMillis();
            connection.getResponseCode();
            long received = System.currentTimeMillis();
            long serverTime = connection.getDate();
            // getDate returns 0 when the response has no Date header.
            if (serverTime == 0) {
                return null;
            }
            // e.g. sent 1000, received 1400, server 5200 ms: (5200 - 1200) / 1000 = 4 s. Division
            // truncates toward zero.
            return (serverTime - (sent + received) / 2) / 1000;
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every path once the connection is open.
            connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Long delta) {
        // On failure the previously stored delta and sync time stay in place.
        if (delta == null) {
            Journal.add("OTP", "Time synchronization failed");
            return;
        }
        Settings.putLong("OTP.TimeDelta", delta);
        Settings.putLong("OTP.SyncTime", System.currentTimeMillis());
        Journal.add("OTP", "Time synchronized, delta %d s", delta);
    }
}
