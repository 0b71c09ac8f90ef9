/*
 * Shows one mail message in a WebView and offers a reply action. onViewCreated reads the message
 * id from the arguments and hooks up the WebView. onResume titles the screen with the sender and
 * starts a worker thread whose run loads the text from the terminal, substitutes account template
 * tags, turns it into HTML and posts the display step to the UI thread. onPause interrupts and
 * joins that worker, so each resume starts a fresh loader. The reply menu item opens the send-mail
 * screen with the current message as parent.
 */
package net.syronix.metatrader4.ui.mail;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalMail;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.AccountRecord;
import net.syronix.metatrader4.types.MailMessage;
import net.syronix.metatrader4.types.TradeInfoRecord;

import unnamed.DisplayUtils;
import unnamed.HtmlProcessor;
import unnamed.IconLoader;
import unnamed.PageController;
import unnamed.ClipboardUtils;

public class MailFragment extends BaseMailFragment implements Runnable {

    private WebView webView;

    PageController navController;

    /**
     * Set from the MailId argument, where -1 means missing; also sent as ParentId when replying.
     */
    private long mailId;

    /**
     * Worker started in onResume and reset to null in onPause.
     */
    private Thread loaderThread = null;

    /**
     * Turns MIME-formatted message text into HTML, given the HTML cache directory path.
     */
    private final HtmlProcessor mimeParser = new HtmlProcessor();

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm");

    public MailFragment() {
        // The options menu is enabled only on tablets.
        super(2);
        TimeZone tz = TimeZone.getTimeZone("UTC");
        dateFormat.setTimeZone(tz);
        if (DisplayUtils.isTablet()) {
            setHasOptionsMenu(true);
        }
    }

    //------------ Templates processor
    /**
     * Get cache directory for HTML files
     *
     * @param context Context
     * @return Cache directory path on success, otherwise - null
     */
    private static String getHtmlCacheDir(Context context) {

        // Returns the cache path plus "/html/" with a trailing slash, e.g. "<cache>" gives
        // "<cache>/html/", creating the directory if needed; null if the context, its cache dir or
        // mkdir fails.
        if (context == null)
            return null;
        File baseDir = context.getCacheDir();
        if (baseDir == null)
            return null;
        String cacheDir = baseDir.getPath() + "/html/";
        baseDir = new File(cacheDir);
        baseDir.deleteOnExit();
        if (!baseDir.exists()) {
            if (!baseDir.mkdir()) {
                return null;
            }
        }
        return cacheDir;
    }

    /**
     * Loads a message with a given messageId into a WebView
     *
     * @param webView   Web view to load the message into
     * @param messageId Message id
     */
    private void loadMailIntoView(final WebView webView, long messageId) {

        // Runs on the loader thread; with no terminal instance nothing is loaded or marked read.
        TerminalInstance terminal = TerminalInstance.getInstance();
        final Activity activity = getActivity();
        if (terminal == null)
            return;
        Object rawText = terminal.mailViewGetText(messageId);
        String text = rawText == null ? null : rawText.toString();
        // The text is copied to a String first, so the MQString can be released before further
        // processing.
        if (rawText instanceof MQString) {
            ((MQString) rawText).release();
        }
        if (text == null) {
            return;
        }
        // Tags are substituted before the format is detected, so they work in HTML, MIME and plain
        // messages alike.
        text = replaceTemplateTags(text);
        if (webView == null) {
            return;
        }
        String cacheDir;
        // Text starting with <html or <!DOCTYPE html, ignoring case, is used as is. MIME text with
        // both headers is converted by mimeParser. Any other text goes into a DIV after an empty
        // bordered BLOCKQUOTE.
        if ((!text.regionMatches(true, 0, "<html", 0, 5)) &&
                (!text.regionMatches(true, 0, "<!DOCTYPE html", 0, 14))) {
            if (text.contains("MIME-Version:") && text.contains("Content-Type:")) {
                cacheDir = getHtmlCacheDir(activity);
                text = mimeParser.mimeToHtml(text, cacheDir);
            } else {
                cacheDir = getHtmlCacheDir(activity);
                text = "<HTML><HEAD></HEAD><BODY><BLOCKQUOTE dir=ltr style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 5px; " +
                        "MARGIN-LEFT: 5px; BORDER-LEFT: #000000 2px solid; MARGIN-RIGHT: 0px\">\n" +
                        "</BLOCKQUOTE>\n" +
                        "<DIV>" + text + "</DIV>\n" +
                        "</BODY></HTML>";
            }
        } else {
            cacheDir = getHtmlCacheDir(activity);
        }
        final String htmlBody = text;
        final String baseUrl = cacheDir;
        // Without an activity there is no UI thread to post to, so the prepared HTML is dropped
        // and the message stays unread.
        if (activity == null)
            return;
        // The read flag and WebView calls run on the UI thread. The message is marked read before
        // the empty-body check, so it counts as read even when nothing is shown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                terminal.mailSetReaded(messageId);
                webView.clearCache(true);
                if (htmlBody == null || htmlBody.isEmpty()) {
                    return;
                }
                webView.loadDataWithBaseURL("file://" + baseUrl, htmlBody,
                        "text/html", "utf-8", null);
            }
        });
    }

    /**
     * Replace known template tags in text and return modified text
     *
     * @param text Input text
     * @return      Output text
     */
    String replaceTemplateTags(String text) {
        TerminalInstance terminal = TerminalInstance.getInstance();
        final String TAG_WL_COMPANY = "#WL_COMPANY#";
        final String TAG_WL_LINK = "#WL_LINK#";
        final String TAG_WL_EMAIL = "#WL_EMAIL#";
        final String TAG_WL_PHONE = "#WL_PHONE#";
        final String TAG_WL_ADDRESS = "#WL_ADDRESS#";
        final String TAG_WL_PROGRAM = "#WL_PROGRAM#";
        final String TAG_LOGIN = "#LOGIN#";
        final String TAG_CURRENCY = "#CURRENCY#";
        final String TAG_USERNAME = "#USERNAME#";
        final String TAG_BALANCE = "#BALANCE#";
        final String TAG_CREDIT = "#CREDIT#";
        final String TAG_EQUITY = "#EQUITY#";
        final String TAG_MARGIN = "#MARGIN#";
        final String TAG_MARGIN_FREE = "#MARGIN_FREE#";
        final String TAG_MARGIN_LEVEL = "#MARGIN_LEVEL#";
        final String[] tags = {
                TAG_WL_COMPANY, TAG_WL_LINK, TAG_WL_EMAIL, TAG_WL_PHONE, TAG_WL_ADDRESS, TAG_WL_PROGRAM,
                TAG_LOGIN, TAG_CURRENCY, TAG_USERNAME, TAG_BALANCE, TAG_CREDIT, TAG_EQUITY,
                TAG_MARGIN, TAG_MARGIN_FREE, TAG_MARGIN_LEVEL
        };
        // Null text or no terminal yields null, which the caller treats as nothing to show.
        if (text == null || terminal == null) {
            return null;
        }
        // account may be null; company, currency and name tags then become empty strings. trade is
        // filled by tradeGetInfo for the numeric tags.
        AccountRecord account = terminal.accountsGet(terminal.getConnectedAccount());
        TradeInfoRecord trade = new TradeInfoRecord();
        terminal.tradeGetInfo(trade);
        // Find tags and replace them by constant
        StringBuilder builder = new StringBuilder();
        // pos is the first character of text not yet copied to builder.
        int pos = 0;
        int last;
        while (true) {
            int end = text.length();
            int start = text.indexOf('#', pos);
            if (start == -1) {
                // No further '#': return the original string if nothing was copied, otherwise
                // append the remaining tail. Example: "Pay #1 #LOGIN#" copies "Pay #" for the lone
                // '#', then "1 " and the login number, then an empty tail.
                return pos == 0 ? text : builder.append(text.substring(pos)).toString();
            }
            int tagIndex = -1;
            for (int i = 0; i < tags.length; i++) {
                // end is set to start only on a match, so after the loop it marks the matched
                // tag's first character.
                if (text.regionMatches(start, tags[i], 0, tags[i].length())) {
                    end = start;
                    tagIndex = i;
                }
            }
            if (tagIndex == -1) {
                // A '#' that starts no known tag is copied along with the text before it, and
                // scanning resumes one character later, so "##LOGIN#" still finds the tag at the
                // second '#'.
                last = start + 1;
                builder.append(text.substring(pos, last));
                pos = last;
                continue;
            }
            // Now tagIndex - tag index from array to replace
            // end - position of the tag beginning
            last = end + tags[tagIndex].length();
            // The four contact tags are written back unchanged. The other tags become account
            // values, the program name, the login or trade figures formatted by appendPrice with
            // trade.digits.
            switch (tags[tagIndex]) {
                case TAG_WL_LINK:
                case TAG_WL_EMAIL:
                case TAG_WL_PHONE:
                case TAG_WL_ADDRESS:
                    builder.append(text.substring(pos, end));
                    builder.append(tags[tagIndex]);
                    break;
                case TAG_WL_COMPANY:
                    builder.append(text.substring(pos, end));
                    builder.append(account == null ? "" : account.company);
                    break;
                case TAG_WL_PROGRAM:
                    builder.append(text.substring(pos, end));
                    builder.append("MetaTrader 4 for Android");
                    break;
                case TAG_LOGIN:
                    builder.append(text.substring(pos, end));
                    builder.append(terminal.getConnectedAccount());
                    break;
                case TAG_CURRENCY:
                    builder.append(text.substring(pos, end));
                    builder.append(account == null ? "" : account.currency);
                    break;
                case TAG_USERNAME:
                    builder.append(text.substring(pos, end));
                    builder.append(account == null ? "" : account.name);
                    break;
                case TAG_BALANCE:
                    builder.append(text.substring(pos, end));
                    ClipboardUtils.appendPrice(builder, trade.balance,trade.digits, 0);
                    break;
                case TAG_CREDIT:
                    builder.append(text.substring(pos, end));
                    ClipboardUtils.appendPrice(builder, trade.credit,trade.digits, 0);
                    break;
                case TAG_EQUITY:
                    builder.append(text.substring(pos, end));
                    ClipboardUtils.appendPrice(builder, trade.equity,trade.digits, 0);
                    break;
                case TAG_MARGIN:
                    builder.append(text.substring(pos, end));
                    ClipboardUtils.appendPrice(builder, trade.margin,trade.digits, 0);
                    break;
                case TAG_MARGIN_FREE:
                    builder.append(text.substring(pos, end));
                    ClipboardUtils.appendPrice(builder, trade.marginFree,trade.digits, 0);
                    break;
                case TAG_MARGIN_LEVEL:
                    builder.append(text.substring(pos, end));
                    ClipboardUtils.appendPrice(builder, trade.marginLevel,trade.digits, 0);
                    break;
            }
            pos = last;
        }
    }

    //------------ Fragment's methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_mail, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reply passes the open message id as ParentId to the send-mail screen, in the right pane
        // on tablets and the main content area otherwise.
        if (item.getItemId() == R.id.menu_mail_send) {
            Bundle bundle = new Bundle();
            bundle.putLong("ParentId", mailId);
            int id = DisplayUtils.isTablet() ? R.id.content_right : R.id.content;
            navController.sendCommand(id, R.id.nav_send_mail, bundle);
            return true;
        }
        return false;
    }

    private class MailWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every non-null link goes to an external app through ACTION_VIEW, and returning true
            // stops the WebView from navigating itself. A missing handler or a detached fragment
            // is only logged to the Journal.
            if (url != null) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException | IllegalStateException e) {
                    Journal.add("Android", "Unable to open browser: " + e);
                }
                return true;
            }
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TerminalMail terminal = TerminalInstance.getInstance();

        // The title shows the sender only when the terminal exists and knows this message.
        MailMessage message = terminal == null ? null : terminal.mailGetById(mailId);
        if (message != null) {
            setTitle(message.from);
        }

        hideNavigation();
        // Loading runs off the UI thread; run hands the current webView and mailId to
        // loadMailIntoView.
        loaderThread = new Thread(this);
        loaderThread.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loaderThread != null) {
            // join blocks until run returns, so no loader survives the pause. An interrupt of the
            // UI thread during the wait is ignored.
            loaderThread.interrupt();
            try {
                loaderThread.join();
            } catch (InterruptedException e) {}
            loaderThread = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Bundle args = getArguments();
        // With no arguments or a missing MailId the webView field stays null, and loadMailIntoView
        // later returns without displaying anything.
        if (args == null) {
            return; // Invalid arguments
        }
        mailId = args.getLong("MailId", -1);
        if (mailId == -1)
            return;
        webView    = view.findViewById(R.id.content);
        // Links inside the message are handled by MailWebViewClient instead of loading in this
        // view.
        webView.setWebViewClient(new MailWebViewClient());
    }


    //--- Runnable
    /**
     * Worker thread - fill WebView with content
     */
    @Override
    public void run() {

        loadMailIntoView(webView, mailId);
    }

    /*
            Initialize the contents of the Activity's standard options menu.
        */
    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add(0,
                R.id.menu_mail_send,
                0,R.string.mail_reply);
        item.setIcon(new IconLoader(getContext()).getIcon(R.drawable.ic_mail_reply));
        TerminalMail mailService = TerminalInstance.getInstance();
        // The reply item always sits in the action bar but is enabled only when a terminal exists
        // and reports mail as enabled.
        item.setEnabled(mailService != null && mailService.mailIsMailEnabled());
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
}
