/*
 * Displays one news message in a WebView, chosen by its position in the shared news list adapter,
 * and lets the user toggle its favorite flag and step to neighbouring items. selectNews takes the
 * body from the terminal when it is already available. Otherwise it requests the body and shows
 * the header template with a loading placeholder, and newsListener renders the body when the
 * terminal notifies on channel 5000. Bodies are routed by content: HTML documents and plain text
 * load directly, while MIME messages are converted on a background thread and posted back to the
 * UI thread. pageLoading, lastNewsId and favorite form the per-message state that selectNews
 * resets for each new item.
 */
package net.syronix.metatrader4.ui.news.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalNews;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.NewsMessage;

import unnamed.DisplayUtils;
import unnamed.HtmlProcessor;
import unnamed.IconLoader;
import unnamed.LanguageCodeHelper;
import unnamed.PageController;
import unnamed.ScreenNavigator;

public class NewsFragment extends NewsFragmentBase {

    PageController navigator;

    // HTML template for header
    private static String headerTemplate;

    /**
     * This is the message currently shown, or null until selectNews finds one. Rendering, marking
     * as read and the favorites action all return early while it is null.
     */
    private       NewsMessage currentNews = null;
    private final HtmlProcessor htmlProcessor = new HtmlProcessor();
    /**
     * A value of -1 means nothing is selected yet. The previous and next actions, and their menu
     * enablement, compare this index with the adapter count.
     */
    private       int selectedIndex = -1;
    private       WebView newsView = null;
    /**
     * This flag is set once a body load starts. From then on loadHtmlContent ignores further
     * bodies until selectNews or onCreateView clears it.
     */
    private       boolean pageLoading = false;
    /**
     * Holds the id of the message last rendered by selectNews, or 0 before any. Selecting a
     * message with the same id again skips reloading its body.
     */
    private       long lastNewsId = 0;
    /**
     * Holds the background MIME conversion thread, so that a newer load can interrupt it and wait
     * for it to finish.
     */
    private       Thread loadThread = null;
    private       NewsListFragment.NewsListAdapter newsAdapter = null;
    /**
     * Mirrors the current message's read field. selectNews copies it from the message, and
     * updateFavoriteState writes it back.
     */
    private       boolean favorite = false;

    private final ScreenNavigator newsListener = new ScreenNavigator() {
        @Override
        public void navigateTo(int id, int flags, Object param) {
            // Runs when the terminal notifies on the subscribed channel. It re-reads the current
            // message's body, and showNewsBody does nothing while that body is still null.
            final TerminalNews news = TerminalInstance.getInstance();
            if (news != null && currentNews != null) {
                showNewsBody(news.newsBodyGetText(currentNews.id));
            }
        }
    };

    // Constructor
    public NewsFragment() {
        super(2);
    }

    // Update favorite state on UI
    private void updateFavoriteState() {

        // Store favorite state in the news message
        currentNews.read= favorite;

        // Refresh news list
        if (TerminalInstance.getInstance() != null && newsAdapter != null) {
            // The shared adapter is notified so the list shows the new flag. This step is skipped
            // when the terminal is gone or the fragment has released the adapter.
            newsAdapter.notifyDataSetChanged();
        }
    }

    // Get HTML cache directory
    private static String getHtmlCacheDir(Context context) {

        if (context == null)
            return null;
        File cache = context.getCacheDir();
        if (cache == null)
            return null;
        String newsDir = cache.getPath() + "/html/";

        // Check directory
        File dir = new File(newsDir);
        // Registers the directory for deletion at exit. An existing directory is reused as it is,
        // and null is returned only when creating it fails.
        dir.deleteOnExit();
        if (!dir.exists()) {
            if (!dir.mkdir())
                return null;
        }
        return newsDir;
    }

    // Load HTML template from resources
    private String loadHeaderTemplate() {

        // The template lives in a static field shared by all instances, so the raw resource is
        // read only until one read succeeds.
        if (headerTemplate != null)
            return headerTemplate;
        Context context = getActivity();
        if (context == null)
            return "";
        Resources res = context.getResources();
        if (res == null)
            return "";
        InputStream input = res.openRawResource(R.raw.news_header);
        if (input == null)
            return "";

        char[] buffer = new char[2048];
        Reader reader;
        try {
            reader = new InputStreamReader(input, "UTF-8");
            int n;
            final StringBuilder builder = new StringBuilder();
            // Reads the resource in 2048-char chunks until read returns -1. Appending only n chars
            // keeps stale characters from a short read out of the result.
            while ((n = reader.read(buffer)) >= 0)
                builder.append(buffer, 0, n);

            headerTemplate = builder.toString();
        } catch (IOException e) {
            // After a read error the field stays null so a later call retries, and this call
            // returns an empty template.
            headerTemplate = null;
        }

        return headerTemplate == null ? "" : headerTemplate;
    }

    /*
     * Display newsText in web view
     */
    private void showNewsBody(final Object newsData) {

        // If no news body yet
        if (newsData == null)
            return;

        // The body may be an MQString or another object, and toString supplies its text. An
        // MQString is released only after its text has been taken.
        loadHtmlContent(newsData.toString());

        if (newsData instanceof MQString) {
            ((MQString) newsData).release();
        }
    }

    /*
     * Display content of HTML news in web view
     */
    private void loadHtmlContent(String newsText) {

        final FragmentActivity activity = getActivity();
        // Nothing is shown while a load is in progress, before the view exists, or after the
        // fragment is detached. An empty body shows the header page without the loading
        // placeholder instead.
        if (newsText == null || newsView == null || pageLoading || activity == null)
            return;
        if (newsText.length() == 0) {
            showNewsPage(false);
            return;
        }
        // Interrupts the previous MIME thread and waits for it to finish before a new load starts.
        // An interrupt during the wait is ignored and loading goes on.
        if (loadThread != null) {
            // Stop the previous load thread and wait for it
            loadThread.interrupt();
            try {
                loadThread.join();
            } catch (InterruptedException ignored) {}
        }

        // Setting this flag makes loadHtmlContent ignore later bodies, including those from
        // newsListener, until selectNews clears it.
        pageLoading = true;

        // Check news type
        if (newsText.regionMatches(true, 0, "<html", 0, 5) ||
            newsText.regionMatches(true, 0, "<!DOCTYPE html", 0, 14)
        ) {
            // The prefix check ignores case, so "<HTML" or "<!doctype html" loads as a document.
            // Text containing both "MIME-Version:" and "Content-Type:" goes to the converter, and
            // anything else loads as plain text.
            loadHtmlDocument(activity, newsText);
        } else if (newsText.contains("MIME-Version:") && newsText.contains("Content-Type:")) {
            // MIME message. Let's parse for HTML part
            loadMimeContent(activity, newsText);
        } else {
            loadPlainText(newsText);
        }
    }

    // Load HTML document
    private void loadHtmlDocument(Context context, String htmlText) {

        String newsDir = getHtmlCacheDir(getActivity());
        newsView.clearCache(true);
        newsView.loadDataWithBaseURL("file://" + newsDir, htmlText, "text/html; " +
                htmlProcessor.getEncoding(), htmlProcessor.getEncoding(), null);
    }

    // Load news MIME content
    private void loadMimeContent(final Context context, String news) {

        final String      text    = news;
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Conversion runs off the UI thread, and only the WebView calls are posted back,
                // because WebView must be used on the UI thread.
                String newsDir = getHtmlCacheDir(context);
                final String html = htmlProcessor.mimeToHtml(text, newsDir);

                // Display news page
                Activity activity = getActivity();
                // If the fragment was detached while converting, the result is dropped.
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        newsView.clearCache(true);
                        // A null or empty conversion result falls back to the header page without
                        // the loading placeholder.
                        if (html == null || html.isEmpty()) {
                            showNewsPage(false);
                            return;
                        }
                        newsView.loadDataWithBaseURL("file://" + newsDir, html, "text/html; " +
                                htmlProcessor.getEncoding(), htmlProcessor.getEncoding(), null);
                    }
                });
            }
        });
        loadThread.start();
    }

    // Load content as plain text
    private void loadPlainText(String newsText) {

        String newsDir = getHtmlCacheDir(getActivity());
        newsView.clearCache(true);
        // Plain text loads with type "text/txt", using the same encoding and base URL as HTML.
        newsView.loadDataWithBaseURL("file://" + newsDir, newsText, "text/txt; " +
                htmlProcessor.getEncoding(), htmlProcessor.getEncoding(), null);
    }

    // Display news page (with template embedded)
    private void showNewsPage(boolean loading) {

        String  date        = "";
        String  header      = loadHeaderTemplate();
        String  dir         = getHtmlCacheDir(getActivity());

        if (currentNews == null || header == null)
            return;

        // Format date text
        try {
            // The date is formatted in UTC, with the locale taken from the message category: day,
            // full month name, year and 24-hour time. If formatting throws
            // IllegalArgumentException, the date stays empty.
            Locale              locale = LanguageCodeHelper.getLocale(currentNews.category);
            final SimpleDateFormat formatter = new SimpleDateFormat("d MMMM yyyy, HH:mm", locale);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String tmp = formatter.format(currentNews.time);
            if (tmp != null)
                date = tmp;
        } catch (IllegalArgumentException ignored) {
        }

        // Loading placeholder
        final Activity activity = getActivity();
        if (activity == null)
            return;
        final Resources res = getResources();
        if (res == null)
            return;
        String content = "<p align=\"center\">" + res.getString(R.string.news_loading) +
                "</p>";
        // The template's comment markers are replaced with the date and the HTML-encoded title.
        // The content marker is filled only while loading, otherwise it stays in the page as an
        // invisible comment.
        header = header.replace("<!--DATE-->", date);
        header = header.replace("<!--TITLE-->", TextUtils.htmlEncode(currentNews.text));
        if (loading)
            header = header.replace("<!--CONTENT-->", content);

        newsView.clearCache(true);
        newsView.loadDataWithBaseURL("file://" + dir, header, "text/html; " +
                htmlProcessor.getEncoding(), htmlProcessor.getEncoding(), null);
    }

    // Mark news as read
    private void markAsRead() {

        if (currentNews == null)
            return;

        if (getResources() == null)
            return;

        final TerminalNews news = TerminalInstance.getInstance();
        if (news == null)
            return;

        // Marks the message read in the terminal. On tablets the title also changes to the
        // headline.
        news.setReaded(currentNews.id);

        // Set title
        if (DisplayUtils.isTablet())
            setTitle(currentNews.text);
    }

    /*
     * Fragment lifecycle
     */

    // Attach
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Takes the shared adapter from NewsListFragment on attach. onDetach clears it again, and
        // selectNews returns early while it is null.
        newsAdapter = NewsListFragment.getAdapter();
    }

    // Load view
    @Override
    public View onCreateView(final LayoutInflater inflater,
        final ViewGroup container, final Bundle savedInstanceState) {
        // A fresh view starts with no load pending, so the first body can still be shown.
        pageLoading = false;
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    // Select news
    public void selectNews(int index) {
        final TerminalNews news = TerminalInstance.getInstance();
        if (news == null || newsAdapter == null)
            return;
        // An index outside the adapter's range is ignored and the selection stays unchanged.
        if (index < 0 || index >= newsAdapter.getCount())
            return;

        selectedIndex = index;

        currentNews = (NewsMessage) newsAdapter.getItem(index);
        // Selecting the message already shown again only rebuilds the menu. For example, selecting
        // index 2 twice loads its body once.
        if (currentNews != null && currentNews.id != lastNewsId) {
            // A body already available is shown at once. Otherwise the body is requested and the
            // header with a loading placeholder is shown, with pageLoading left false so the body
            // arriving through newsListener can still load.
            final Object data = news.newsBodyGetText(currentNews.id);
            if (data != null) {
                pageLoading = false;
                markAsRead();
                showNewsBody(data);
            } else {
                news.newsBodyGet(currentNews.id);
                pageLoading = false;
                showNewsPage(true);
                markAsRead();
            }
            lastNewsId = currentNews.id;
            favorite = currentNews.read;
        }

        if (getActivity() == null)
            return;
        // The menu is rebuilt so the favorite state and the previous/next enablement match the new
        // selection.
        inflateOptionsMenu();
    }

    // Release adapter
    @Override
    public void onDetach() {
        newsAdapter = null;
        super.onDetach();
    }

    // Option item is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null)
            return false;

        final TerminalNews news = TerminalInstance.getInstance();
        if (news == null)
            return false;

        switch (item.getItemId()) {

            // Adds or removes the terminal favorite entry according to the current flag. Then it
            // flips the flag, stores it in the message and rebuilds the menu.
            case R.id.menu_news_favorites:
                if (currentNews == null)
                    break;

                // Add/Remove to/from favorites
                if (favorite) {
                    news.newsRemoveFromFavorites(currentNews.id);
                } else {
                    news.newsAddToFavorites(currentNews.id);
                }

                // Toggle favorite state
                favorite = !favorite;
                updateFavoriteState();

                // Refresh menu
                inflateOptionsMenu();

                break;
            case R.id.menu_next_news:
                // Next news moves toward index 0, and its menu item is enabled only while
                // selectedIndex is above 0.
                if (selectedIndex > 0) {
                    selectNews(selectedIndex - 1);
                }
                break;
            case R.id.menu_previous_news:
                // Previous news moves to the higher index. In favorites mode, when the current
                // message is not a favorite, selectedIndex is first lowered by one, so from index
                // 3 the target stays 3 instead of 4.
                if (news.newsNeedFavorites() && !favorite) {
                    selectedIndex--;
                }
                if (newsAdapter == null || selectedIndex + 1 >= newsAdapter.getCount())
                    break;
                selectNews(selectedIndex + 1);
                break;
            default:
                return false;
        }

        // Handled actions return true even when nothing changed, such as a favorites tap with no
        // current message.
        return true;
    }

    // Pause web view
    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the fragment.
        if (newsView != null)
            newsView.onPause();
    }

    // Resume web view
    @Override
    public void onResume() {
        super.onResume();
        if (newsView != null)
            newsView.onResume();
    }

    // Show fragment and subscribe to news updates
    @Override
    public void onStart() {
        super.onStart();
        setTitleRes(R.string.menu_news);
        showActionBar();

        final TerminalInstance terminal = TerminalInstance.getInstance();
        if (terminal != null)
            terminal.subscribe((short) 5000, newsListener);
        // On return to the screen, the current message's body is rendered again. On first start
        // the position comes from the "NewsPosition" argument, and without arguments the navigator
        // switches to quotes.
        markAsRead();
        if (terminal != null && currentNews != null) {
            showNewsBody(terminal.newsBodyGetText(currentNews.id));
        } else {
            final Bundle param = getArguments();
            if (param != null)
                selectNews(param.getInt("NewsPosition"));
            else
                navigator.sendCommand(R.id.content, R.id.nav_quotes, null);
        }
    }

    // Unsubscribe from news updates and save news
    @Override
    public void onStop() {
        super.onStop();
        final TerminalInstance terminal = TerminalInstance.getInstance();
        if (terminal != null) {
            terminal.unsubscribe((short) 5000, newsListener);
            // Saves the terminal's news state when the screen stops, after unsubscribing from
            // updates.
            terminal.newsSave();
        }
    }

    // View created
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (view == null)
            return;

        // News web view
        newsView = (WebView) view.findViewById(R.id.news_view);
        WebSettings settings = newsView.getSettings();
        newsView.setWebChromeClient(new WebChromeClient());
        newsView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any non-null URL clicked in the page is opened in an external app through
                // ACTION_VIEW, and the WebView itself does not navigate. If no app can open it,
                // the failure is logged to the Journal.
                if (url != null) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                    } catch (ActivityNotFoundException | IllegalStateException exc) {
                        Journal.add("Android", "Unable to open browser: " + exc);
                    }
                    return true;
                }

                return false;
            }
        });
        if (settings != null) {
            // JavaScript is enabled for news pages, but pages loaded from file URLs may not access
            // other files or other origins.
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    /*
     * Fragment menu
     */

    // Add menu items
    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {

        // Icon loader
        IconLoader loader = new IconLoader(requireContext());

        TerminalNews news = TerminalInstance.getInstance();

        // Favorite menu item
        MenuItem mi = menu.add(0, R.id.menu_news_favorites, 0, R.string.add_to_favorites);

        // Set favorite title
        if (favorite)
            mi.setTitle(R.string.remove_from_favorites);
        else
            mi.setTitle(R.string.add_to_favorites);

        // Set favorite icon
        mi.setIcon(favorite ? loader.getTintedIcon(R.drawable.ic_favorite, R.color.favorite) :
                loader.getIcon(R.drawable.ic_favorite));

        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The previous and next items are added only on non-tablet layouts.
        if (!DisplayUtils.isTablet()) {

            // Previous news menu item
            mi = menu.add(0, R.id.menu_previous_news, 0, R.string.news_previous);
            mi.setIcon(loader.getIcon(R.drawable.ic_news_previous));
            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // Enable when there is a news to move to
            if (news != null) {
                // Previous is enabled when a higher index exists. In favorites mode it is also
                // enabled for a non-favorite message whose index is still within the list,
                // matching the decrement in onOptionsItemSelected. With no terminal the item keeps
                // its default enabled state.
                mi.setEnabled(newsAdapter != null &&
                        (selectedIndex + 1 < newsAdapter.getCount() ||
                            (news.newsNeedFavorites() &&
                            !favorite &&
                            selectedIndex < newsAdapter.getCount()
                        ))
                );
            }

            // Next news menu item
            mi = menu.add(0, R.id.menu_next_news, 0, R.string.news_next);
            mi.setIcon(loader.getIcon(R.drawable.ic_news_next));
            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mi.setEnabled(selectedIndex > 0);
        }
    }
}
