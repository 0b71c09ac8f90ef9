/*
 * Drives a search panel. Typing (through updateClearButton) and tab changes both end in search(),
 * which clears old results and, for queries of three or more characters, schedules a debounced
 * DialogManager request. That request's callback, onResultsLoaded, updates the progress bar, empty
 * view and adapter. searchMode and currentQuery are the state shared between typing and tabs, so
 * switching tabs re-runs the last query under the new mode. A tapped result goes to the optional
 * selection listener, paired with a last-access time.
 */
package unnamed;

import net.syronix.channels.R;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.DialogAdapter;
import net.syronix.channels.NotificationsBase;
import net.syronix.channels.ViewControllerBase;

public class ChatSearchPanel extends ViewControllerBase {
    /**
     * Starts at 3, the same value onTabSelected assigns for the first tab.
     */
    private int searchMode = 3;
    private String currentQuery;
    /**
     * A single reusable runnable holding the pending query. Removing this same instance from
     * contentView is how an earlier scheduled search is cancelled.
     */
    private final DelayedAction<String> searchRunnable = new DelayedAction<>();

    private ViewGroup emptyContainer;
    private View tabBar;
    private View emptyView;
    private ProgressBar progressBar;
    private ImageView clearButton;
    private EditText searchField;
    private TabLayout tabLayout;
    private RecyclerView resultsList;
    private DialogAdapter resultsAdapter;

    private Listener<Pair<Object,Long>> selectionListener;
    /**
     * Set only by withSearchOnly and passed as the third argument of every search request.
     */
    private boolean headerEnabled;

    // Dependencies
    private ChatRepository repository;
    private NotificationsBase notifications;
    private DialogManager chatService;
    private ContactList settings;

    public ChatSearchPanel(Activity activity, Context context, View rootView, ChatRepository repository, NotificationsBase notifications, DialogManager chatService, ContactList settings) {
        super(activity, context, rootView);
        this.repository = repository;
        this.notifications = notifications;
        this.chatService = chatService;
        this.settings = settings;
        // Views are looked up after the dependencies are stored, because setupResultsList builds
        // the adapter from the repository, notifications and settings.
        initViews();
    }

    private void initViews() {
        setupTabs();
        setupSearchField();
        setupResultsList();
        setupProgressBar();
        setupEmptyView();
    }

    private void setupEmptyView() {
        emptyView = findView(R.id.search_empty);
    }

    private void setupProgressBar() {
        progressBar = (ProgressBar) findView(R.id.search_progress);
    }

    private void setupResultsList() {
        resultsList = (RecyclerView) findView(R.id.search_results);
        resultsAdapter = new DialogAdapter(repository, notifications, settings)
                .disableStatus()
                .setItemClickListener(new Listener<Object>() {
                    @Override
                    public void onItemLongClick(Object object) {
                        Listener.super.onItemLongClick(object);
                    }

                    @Override
                    public void onItemClick(Object object) {
                        // Only ChatDialog items carry a last-access time. Any other item reaches
                        // the selection listener with a null second element.
                        boolean isDialog = object instanceof ChatDialog;
                        if (isDialog) {
                            ChatDialog dialog = (ChatDialog) object;
                            // Dialogs of type 3 are passed to the repository before the selection
                            // listener is notified.
                            if (dialog.type == 3) {
                                repository.canDeleteDialog(dialog);
                            }
                        }
                        if (selectionListener != null) {
                            Long lastAccess = isDialog ? Long.valueOf(((ChatDialog) object).lastAccess) : null;
                            selectionListener.onItemClick(new Pair<>(object, lastAccess));
                        }
                    }
                });
        resultsList.setAdapter(resultsAdapter);
        // With no item animator, the clear-and-refill done on every query redraws without
        // animation.
        resultsList.setItemAnimator(null);
    }

    private void setupSearchField() {
        clearButton = (ImageView) findView(R.id.search_clear);
        clearButton.setOnClickListener(this::clearSearch);
        searchField = (EditText) findView(R.id.search_edit);
        searchField.addTextChangedListener(new SearchTextWatcher(this));
        emptyContainer = (ViewGroup) findView(R.id.search_edit_container);
    }

    private void setupTabs() {
        tabLayout = (TabLayout) findView(R.id.search_tabs);
        tabLayout.addOnTabSelectedListener(new TabSelectionListener(this));
        tabBar = findView(R.id.search_tab_bar);
    }

    private void clearSearch(View view) {
        searchField.setText("");
    }

    /**
     * Clear-button visibility and the search both follow the same text, so an empty field hides
     * the button and also clears the results.
     */
    private void updateClearButton(String text) {
        setViewVisible(clearButton, !TextUtils.isEmpty(text));
        search(text);
    }

    private void onTabSelected(TabLayout.Tab tab) {
        // Tab position 0 maps to mode 3, position 1 to mode 2, and any other position to mode 1.
        // The last query is then searched again under that mode.
        searchMode = (tab.getPosition() == 0 ? 3 : tab.getPosition() == 1 ? 2 : 1);
        search(currentQuery);
    }

    /**
     * LOADING empties the list and hides the empty view. SUCCESS fills the list and shows the
     * empty view only for an empty result. ERROR shows the empty view and leaves the list as it
     * was.
     */
    private void onResultsLoaded(Resource<List<Object>> resource) {
        setViewVisible(progressBar, resource.getStatus() == Resource.Status2.LOADING);

        if (resource.getStatus() == Resource.Status2.LOADING) {
            hideView(emptyView);
            resultsAdapter.clear();
        } else if (resource.getStatus() == Resource.Status2.SUCCESS) {
            // The data is copied into a new ArrayList before it is handed to the adapter.
            resultsAdapter.setItems(new ArrayList<>(resource.getData()));
            setViewVisible(emptyView, resource.getData().isEmpty());
        } else if (resource.getStatus() == Resource.Status2.ERROR) {
            showView(emptyView);
        }
    }

    private void requestSearch(String text) {
        // Runs when the debounce delay expires. It reads searchMode and headerEnabled at that
        // moment and routes the result to onResultsLoaded.
        chatService.search(text, searchMode, headerEnabled, this::onResultsLoaded);
    }

    /**
     * Static entry points let helper objects such as the text watcher and tab listener reach the
     * private handlers.
     */
    public static void dispatchTextChanged(ChatSearchPanel panel, String text) {
        panel.updateClearButton(text);
    }

    public static void dispatchTabSelected(ChatSearchPanel panel, TabLayout.Tab tab) {
        panel.onTabSelected(tab);
    }

    /**
     * Like the other configuration methods, this returns the panel so calls can be chained after
     * construction.
     */
    public ChatSearchPanel withSearchOnly() {
        headerEnabled = true;
        return this;
    }

    public ChatSearchPanel setSelectionListener(Listener<Pair<Object, Long>> selectionListener) {
        this.selectionListener = selectionListener;
        return this;
    }

    public ChatSearchPanel setSearchMode(int mode) {
        searchMode = mode;
        return this;
    }

    @Override
    protected int getContentViewId() {
        return R.id.search_panel;
    }

    public void setShown(boolean shown) {
        // In both branches the field is cleared at the end, so the panel always reopens with empty
        // text.
        super.setContentVisible(shown);

        if (shown) {
            // Fades the content in over 200 ms, starting after a 150 ms delay.
            ViewUtils.animateIn(contentView, 200, 150);
            ViewUtils.showImeInsets(activity.getWindow(), searchField);
            // Focus is requested only when the edit container is visible; showEmptyState is the
            // method here that makes it so.
            if (isViewVisible(emptyContainer)) {
                searchField.requestFocus();
            }
        } else {
            ViewUtils.hideImeInsets(activity.getWindow(), searchField);
            searchField.clearFocus();
            // Dropping the query on hide means a later tab change searches with null, which clears
            // results instead of reviving the old search.
            currentQuery = null;
        }

        searchField.getText().clear();
    }

    public TabLayout getFilter() {
        return tabLayout;
    }

    public ChatSearchPanel showEmptyState() {
        showView(emptyContainer);
        return this;
    }

    public ChatSearchPanel showTabBar() {
        // Hides both the tab layout and its surrounding bar, then returns the panel for chaining.
        hideViews(tabLayout, tabBar);
        return this;
    }

    public void search(String query) {
        currentQuery = query;
        // Cancels a request still waiting from an earlier keystroke before anything else changes.
        contentView.removeCallbacks(searchRunnable);
        resultsAdapter.clear();
        hideView(emptyView);

        // Null, empty and short queries only reset the view. For example, "ab" hides the progress
        // bar and schedules nothing, while "abc" shows it and posts a request.
        boolean isInvalid = TextUtils.isEmpty(query) || query.length() < 3;
        setViewVisible(progressBar, !isInvalid);
        if (!isInvalid) {
            // debounce: the request runs only if no new query arrives within a second
            searchRunnable.setValue(query).setAction(this::requestSearch);
            // Posting the very instance that removeCallbacks targets is what lets the next query
            // cancel this one.
            contentView.postDelayed(searchRunnable, 1000);
        }
    }
}
