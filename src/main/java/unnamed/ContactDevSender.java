/*
 * Sends a contact-the-developers message as a form post, together with the newest local journal
 * logs. submit wraps the fields in a ContactMessage and runs trySend on a new single-thread
 * executor, so all network work and every callback happen off the caller's thread. trySend gathers
 * device and account details and may stop with a category error; otherwise it calls postMessage.
 * postMessage collects log files through findJournalFiles, packs them with buildJournalAttachment
 * and posts the form. brokerWarningShown is the only state kept between calls.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.syronix.channels.CryptUtil;
import net.syronix.finteza.FintezaConnect;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.AccountRecord;
import net.syronix.metatrader4.ui.journal.JournalFragment;
import net.syronix.tools.ContactDevSignature;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactDevSender {
    private final Context context;
    private final TaskExecutor repository;
    private final UserAgentProvider endpoints;
    /**
     * Set after the broker warning is returned for a trading-account message, and cleared by each
     * message that is actually sent. For a server other than the named demo one, warning and
     * sending therefore alternate.
     */
    private boolean brokerWarningShown;

    public ContactDevSender(Context context, TaskExecutor repository, UserAgentProvider endpoints) {
        this.context = context;
        this.repository = repository;
        this.endpoints = endpoints;
    }

    /**
     * Creates a new single-thread executor for each message, so two submits may run their sends at
     * the same time.
     */
    private void sendInBackground(final ResultCallback<Resource<Integer>> callback, final ContactMessage msg) {
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> trySend(msg, callback));
    }

    private ContactMessage createMessage(String name, String email, String category, String title, String text) {
        ContactMessage msg = new ContactMessage();
        msg.name = name;
        msg.email = email;
        msg.category = category;
        msg.title = title;
        msg.text = text;
        return msg;
    }

    private String formatJournalId(String md5txt) {
        return String.format("Journal ID: %s", md5txt);
    }

    /**
     * Returns at once. The callback later receives a Resource holding the response code, an error
     * with a message, or an error with code 1 or 2 from the category checks.
     */
    public void submit(ResultCallback<Resource<Integer>> callback, String name, String email, String category, String title, String text) {
        ContactMessage message = createMessage(name, email, category, title, text);
        sendInBackground(callback, message);
    }

    private static class JournalAttachment {
        public String base64Content;
        public String md5;
    }

    /**
     * Returns only files named as eight digits plus ".log" whose month is 1..12 and day is 1..31,
     * sorted by name so the oldest date comes first; empty when there is no log path or the folder can't be
     * listed.
     */
    private List<File> findJournalFiles() {
        ArrayList<String[]> journalFiles = new ArrayList<>();
        List<File> files = new LinkedList<>();
        String logPath = Journal.getLogPath();
        if (logPath == null) {
            return files;
        }

        journalFiles.clear();
        File folder = new File(logPath);
        File[] logFiles = folder.listFiles();
        if (logFiles == null) {
            return files;
        }

        for (File log : logFiles) {
            final String file = log.getName();
            if (file.endsWith(".log")) {
                // Strips the four-character ".log" suffix, leaving the part that must be exactly
                // eight digits.
                String dateStringAny = file.substring(0, file.length() - 4);
                // file names are expected as yyyyMMdd.log
                if (dateStringAny.matches("\\d{8}")) {
                    // Subtracting 48, the code of '0', turns each digit char into its value. The
                    // fifth and sixth digits form the month, so digits 1 and 3 give 13, which is
                    // skipped.
                    int month = (dateStringAny.charAt(dateStringAny.length() - 4) - 48) * 10 + (dateStringAny.charAt(dateStringAny.length() - 3) - 48);
                    if (month <= 0 || month > 12)
                        continue;
                    // Made zero-based, as GregorianCalendar months are.
                    month--;
                    String monthName = JournalFragment.getMonthName(month);
                    // The last two digits give the day. The digits 00 give 0 and are skipped,
                    // while a day of 31 passes even in a month that has fewer days.
                    int day = (dateStringAny.charAt(dateStringAny.length() - 2) - 48) * 10 + (dateStringAny.charAt(dateStringAny.length() - 1) - 48);
                    if (day <= 0 || day > 31) {
                        continue;
                    }
                    String dateString = dateStringAny.substring(0, dateStringAny.length() - 4);
                    monthName = dateStringAny.substring(0, dateStringAny.length() - 4);
                    int year = (dateStringAny.charAt(0) - 48) * 1000 + (dateStringAny.charAt(1) - 48) * 100 + (dateStringAny.charAt(2) - 48) * 10 + (dateStringAny.charAt(3) - 48);
                    GregorianCalendar fileDate = new GregorianCalendar(year, month, day);
                    files.add(log);
                }
            }
        }

        // File compares by path, and every file here shares the folder and has a fixed-width
        // eight-digit name, so name order is also date order.
        Collections.sort(files);
        return files;
    }

    /**
     * Builds one text: a header with the file count and creation time, then up to two of the
     * newest files with the older one first, then a Journal ID line. Returns that text
     * Base64-encoded, together with its MD5.
     */
    private JournalAttachment buildJournalAttachment(List<File> files) {
        JournalAttachment result = new JournalAttachment();

        StringBuilder log = new StringBuilder();
        String nl = System.getProperty("line.separator");

        List<File> journalList = new LinkedList<>();
        int fileCount = 0;
        final int maxCount = 2;

        // Walks from the end of the sorted list, so it takes the newest files. With files A, B and
        // C it keeps C, then B, and stops.
        for (int i = files.size() - 1; i >= 0; i--) {
            if (fileCount != maxCount) {
                fileCount++;
                journalList.add(files.get(i));
            } else break;
        }

        // The count is of files picked, at most two, not of lines.
        log.append(String.format("Journal contains %d records", fileCount));
        log.append(nl);

        SimpleDateFormat date = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.ENGLISH);
        log.append(String.format("Created: %s", date.format(System.currentTimeMillis())));
        log.append(nl);
        log.append(nl);

        // Iterates the picked list backwards, so for [C, B] file B is written before C.
        for (int i = journalList.size() - 1; i >= 0; i--) {
            File f = journalList.get(i);
            BufferedReader in;

            try {
                in = new BufferedReader((new FileReader(f)));
            } catch (FileNotFoundException ex) {
                // A file that is gone by now is logged and skipped, but the header count still
                // includes it.
                Journal.add("ContactDev", "File not found: " + f.getAbsolutePath());
                continue;
            }

            String line;
            try {
                log.append(String.format("Journal %s", f.getName()));
                log.append(nl);
                log.append(nl);

                while ((line = in.readLine()) != null) {
                    log.append(line);
                    log.append(nl);
                }
                // Drops the last character of the text, which with a one-character separator is
                // the final line break of this file.
                log.deleteCharAt(log.length() - 1);
                in.close();

                log.append(nl);
                log.append(nl);

            } catch (IOException ex) {
                // On a read error, the part already appended stays in the text.
                Journal.add("ContactDev", "Error on reading file: " + f.getAbsolutePath());
            }
        }

        try {
            // The hash covers the text before the Journal ID line is added. If hashing fails, md5
            // stays null and the line reads "Journal ID: null".
            String md5 = FintezaConnect.getMd5(log.toString()).toUpperCase();
            result.md5 = md5;
        } catch (UnsupportedEncodingException e) {
            Journal.add("ContactDev", "Error on log prepare for sending");
        }
        String md5txt = formatJournalId(result.md5);
        log.append(md5txt);
        // Encoded from UTF-8 bytes; Android's DEFAULT flag also breaks the Base64 output into
        // lines.
        result.base64Content = new String(Base64.encode(log.toString().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));

        return result;
    }

    /**
     * Runs on the executor thread. Any exception here or in postMessage, including one from
     * reading the account or building the signature, becomes Resource.error() when a callback
     * exists, and is logged to the journal.
     */
    private void trySend(ContactMessage message, ResultCallback<Resource<Integer>> callback) {
        try {
            String uniqId = FintezaHelper.getUniqId(context);
            long id = FintezaHelper.parseLongSafe(uniqId);

            ContactDevSignature signatureGenerator = new ContactDevSignature();
            // The signature is made from the numeric form of the unique id, while the id itself is
            // sent as text.
            byte[] signature = signatureGenerator.getSignature(id);
            String signatureStr = CryptUtil.toHex(signature);

            String gcmUid = Settings.getGcmUid();
            // Brand and device code, joined by a space, describe the handset in the form.
            String deviceName = Build.BRAND + " " + Build.DEVICE;
            AccountRecord account = ApiManager.getCurrentAccount();
            final String server = account.server;
            boolean shouldSend = true;

            // Only trading-account messages are checked. The named demo server always gets error
            // code 1 and nothing is sent. Any other server gets code 2 once, and a null server
            // passes straight through.
            if (message.category.equals(ContactCategory.TRADING_ACCOUNT.getValue())) {
                if (server != null) {
                    if (server.equals("Example-Demo")) {
                        callback.onResult(Resource.errorWithData(context.getString(R.string.contact_dev_err_mq_not_support), 1));
                        shouldSend = false;
                    } else {
                        // the broker warning is shown once; the next attempt is sent
                        if (!brokerWarningShown) {
                            callback.onResult(Resource.errorWithData(context.getString(R.string.contact_dev_err_broker_not_support), 2));
                            brokerWarningShown = true;
                            shouldSend = false;
                        }
                    }
                }
            }

            if (shouldSend) {
                // Clearing the flag here makes the next trading-account message warn again.
                brokerWarningShown = false;
                int APP_BUILD = 1392;

                postMessage(callback, message, uniqId, signatureStr, APP_BUILD, gcmUid, deviceName, account, server);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(Resource.error());
            }
            Journal.add("ContactDev", "Error sending contact dev info");
        }
    }

    /**
     * Blocks while it builds the journal attachment, posts the form through HttpFormRequest and
     * reports the outcome.
     */
    private void postMessage(ResultCallback<Resource<Integer>> callback, ContactMessage message, String uniqId, String signatureStr, int APP_BUILD, String gcmUid, String deviceName, AccountRecord account, String server) throws IOException, JSONException {
        // Starts as an error, so any reply other than 200 is reported as an error with a null
        // message.
        boolean error = true;
        String errorMessage = null;

        String account_login = String.valueOf(account.login);

        JournalAttachment journal = buildJournalAttachment(findJournalFiles());

        HttpFormRequest http = new HttpFormRequest("https://support.example/public/servicedesk/send/developers");

        http.withSettings(endpoints.getUserAgent());
        http.addString("Name", message.name);
        http.addString("Email", message.email);
        http.addString("Category", message.category);
        http.addString("Title", message.title);
        http.addString("Email", message.email);
        http.addString("Message", message.text);
        http.addString("Uniq", uniqId);
        http.addString("MqId", gcmUid);
        http.addString("Device", deviceName);
        http.addString("Os", "Android");
        http.addInt("Version", 4);
        http.addInt("Build", APP_BUILD);
        http.addString("AccountServer", server);
        http.addString("AccountLogin", account_login);
        http.addString("Signature", signatureStr);

        // The log travels inside the form as Base64 text under a fixed file name.
        http.addString("AttachedFileName", "logs.txt");
        http.addString("AttachedFileContentBase64", journal.base64Content);

        HttpURLConnection httpConnection = http.open();

        int responseCode = httpConnection.getResponseCode();

        if (responseCode == 200) {
            String responseString = HttpResponses.readBody(httpConnection);

            JSONObject jObject = new JSONObject(responseString);
            String result = jObject.optString("result");
            errorMessage = jObject.optString("message");

            // Only the exact result "failed" counts as failure. A reply with no "result" field
            // gives an empty string and counts as success.
            if (result.equals("failed")) {
                error = true;
            } else {
                error = false;
            }
        }

        if (callback != null) {
            if (error) {
                callback.onResult(Resource.errorWithMessage(errorMessage));
            } else {
                // Success carries the response code, which can only be 200 here.
                callback.onResult(Resource.success(responseCode));
            }
        }
    }
}
