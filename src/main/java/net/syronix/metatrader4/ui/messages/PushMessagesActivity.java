/*
 * Shows the push messages kept by the Terminal in a list, with search, a detail dialog per
 * message, a delete-all command and a retry for registration. A search intent delivered to
 * onNewIntent sets a text filter on the Terminal and turns on searchMode. The narrow-layout back
 * key and onDestroy clear that filter again. searchMode, the Terminal's message total and the
 * stored "GCM.UID" and "GCM.Status" preferences together decide the subtitle, the menu items and
 * which empty-state text is shown. The two Terminal listeners are registered in onResume and
 * removed in onPause, so they are only attached while the activity is in the foreground.
 */
package net.syronix.metatrader4.ui.messages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.terminal.TerminalListener;
import net.syronix.metatrader4.tools.Preferences;
import net.syronix.metatrader4.types.PushMessage;
import net.syronix.metatrader4.ui.MainActivity;
import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;
import net.syronix.metatrader4.ui.support.MenuBuilder;
import net.syronix.metatrader4.ui.support.MenuItemWrapper;

public class PushMessagesActivity extends MetaTraderBaseActivity implements View.OnClickListener,
                                                                                     AdapterView
                                                                                     .OnItemClickListener
{

    /**
     * Created in onCreate only when the list view exists, so it can still be null in onResume.
     */
    PushMessagesAdapter adapter;
    /**
     * True while a search filter is applied; it changes the subtitle, the menu and the empty-list
     * text, and it is cleared only by the narrow-layout back key.
     */
    boolean             searchMode          = false;
    /**
     * Last query received through ACTION_SEARCH; it is written back into the SearchView when the
     * menu is rebuilt in search mode.
     */
    private CharSequence searchQuery        = null;
    /**
     * Both listeners are created once per activity, so onPause removes the same instances that
     * onResume added.
     */
    private final TerminalListener notificationsListener = new NotificationsListener(this);
    private final TerminalListener filterListener        = new FilterStatusListener(this);

    @Override
    public void onCreate(Bundle savedInstance)
    {

        super.onCreate(savedInstance);
        setContentView(R.layout.activity_push_messages);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            enableHomeUp();
        }
        ListView listView = (ListView) findViewById(R.id.push_messages);
        if (listView != null) {
            Context context;
            // On API levels 11 to 13 the adapter gets a Holo Light themed context; on all other
            // levels it uses the activity itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light);
            } else {
                context = this;
            }
            adapter = new PushMessagesAdapter(context);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            View retry = findViewById(R.id.button_retry);
            if (retry != null) {
                retry.setOnClickListener(this);
            }
            setTitle(R.string.push_notifications);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Clearing the filter here stops a search made in this screen from staying on the shared
        // Terminal after the activity is gone.
        super.onDestroy();
        Terminal terminal = Terminal.getInstance();
        if (terminal != null) {
            terminal.notificationsFilter(null);
        }
    }

    @Override
    protected void onStart()
    {

        super.onStart();
        ListView listView = (ListView) findViewById(R.id.push_messages);
        if (listView != null) {
            // Runs on every start, so the empty mark reflects any messages or registration changes
            // made while the activity was stopped.
            updateEmptyState(listView);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        String action = intent.getAction();
        Terminal terminal = Terminal.getInstance();
        if (terminal != null) {
            // Only search intents are handled here; any other intent goes to the superclass, and
            // nothing happens at all while there is no Terminal instance.
            if (Intent.ACTION_SEARCH.equals(action)) {
                searchQuery = intent.getStringExtra(SearchManager.QUERY);
                searchMode = true;
                terminal.notificationsFilter(searchQuery.toString());
                // In the wide layout the query stays visible in the expanded SearchView, so the
                // subtitle is only replaced in the narrow layout.
                if (!isWideLayout()) {
                    StringBuilder builder = new StringBuilder(getString(R.string.search_result_for));
                    builder.append(" ").append(searchQuery);
                    setSubtitleText(builder.toString());
                }
                // The menu is rebuilt because onCreateMenu picks its items from searchMode.
                refreshMenu();
            } else {
                super.onNewIntent(intent);
            }
        }
    }

    final void updateSubtitle() {

        // In search mode the subtitle keeps the search-result text set by onNewIntent.
        if (!searchMode) {
            String uid = Preferences.getString("GCM.UID", null);
            if (TextUtils.isEmpty(uid)) {
                setSubtitleText(null);
            } else {
                setSubtitleText(getString(R.string.my_id, uid));
            }
        }
    }

    /**
     * Passing null makes the method look up the list view itself, as the back-key path does.
     */
    private void updateEmptyState(View container) {

        View emptyView = findViewById(R.id.empty_list_mark);
        Terminal terminal = Terminal.getInstance();
        if (container == null) {
            container = findViewById(R.id.push_messages);
        }
        if (emptyView != null && container != null && terminal != null) {
            // Any stored message hides the empty mark, even if the current filter matches nothing.
            if (terminal.notificationsTotal() > 0) {
                emptyView.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
            } else {
                TextView message = (TextView) findViewById(R.id.empty_list_message);
                View retry = findViewById(R.id.button_retry);
                if (message != null && retry != null) {
                    String uid = Preferences.getString("GCM.UID", null);
                    // With no stored UID, the text comes from "GCM.Status", with 4 as the default
                    // when nothing is stored. Statuses 2, 3 and 4 show the retry button and status
                    // 1 hides it. Any other status leaves the previous text and button visibility
                    // unchanged but still shows the empty mark.
                    if (TextUtils.isEmpty(uid)) {
                        switch(Preferences.getInt("GCM.Status", 4)) {
                        case 4:
                            message.setText(R.string.error_not_registered);
                            retry.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            message.setText(R.string.error_not_supported);
                            retry.setVisibility(View.GONE);
                            break;
                        case 2:
                        case 3:
                            message.setText(R.string.error_invalid_account);
                            retry.setVisibility(View.VISIBLE);
                            break;
                        }
                    } else {
                        // With a UID stored, an empty list only means there are no messages (or no
                        // matches), so retry is hidden.
                        if (searchMode) {
                            message.setText(R.string.empty_messages_filter);
                        } else {
                            message.setText(R.string.empty_messages_list);
                        }
                        retry.setVisibility(View.GONE);
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    container.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onResume()
    {

        super.onResume();
        // Refreshes message data, then the subtitle and adapter, and only then attaches the
        // listeners.
        PushMessage.refresh(this);
        updateSubtitle();
        if (adapter != null) {
            adapter.refresh();
        }
        if (Terminal.getInstance() != null) {
            // The listeners are only added while a Terminal instance exists; onPause applies the
            // same check before removing them.
            Terminal.addListener((short) 4000, notificationsListener);
            Terminal.addListener((short) 32761, filterListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Terminal.getInstance() != null) {
            Terminal.removeListener((short) 4000, notificationsListener);
            Terminal.removeListener((short) 32761, filterListener);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Terminal terminal = Terminal.getInstance();
        if (terminal != null) {
            // The adapter row id is used as the message id for the Terminal lookup.
            PushMessage message = terminal.notificationsGetById(id);
            if (message != null) {
                // Title, text and id are passed as fragment arguments, which PushMessageDialog
                // requires before it builds a dialog.
                Bundle args = new Bundle();
                args.putString("title", message.by);
                args.putString("message", message.payload);
                args.putLong("id", message.id);
                PushMessageDialog dialog = new PushMessageDialog();
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "message");
            }
        }
    }

    @Override
    public final boolean onCreateMenu(MenuBuilder menu)
    {

        Terminal terminal = Terminal.getInstance();
        if (terminal == null) {
            return false;
        }
        int total = terminal.notificationsTotal();

        // Example: with 5 messages and no search, both search and delete are added. In search mode
        // on a wide layout, search is added with an expanded SearchView and delete is added but
        // disabled. In search mode on a narrow layout, neither item is added. With no messages and
        // no search, no item is added.
        if (total > 0 && !searchMode || searchMode && isWideLayout()) {
            MenuItemWrapper search = menu.add(0, R.id.menu_message_search, 1, null);
            search.setIcon(R.drawable.ic_menu_search);
            search.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // On wide Honeycomb-or-later layouts the search item embeds a SearchView bound to this
            // activity's searchable info instead of opening the search dialog.
            if (isWideLayout() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Context context;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    context = new ContextThemeWrapper(this, android.R.style.Theme_Holo);
                } else {
                    context = this;
                }
                SearchView searchView = new SearchView(context);
                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                searchView.setIconifiedByDefault(true);
                // When a search is active, the view is re-expanded with the current query, and its
                // close listener is attached to leave search mode.
                if (searchMode) {
                    searchView.setIconified(false);
                    searchView.setQuery(searchQuery, false);
                    searchView.setOnCloseListener(new SearchCloseListener(this, terminal));
                }
                search.setActionView(searchView);
            }
        }

        if (isWideLayout() && searchMode ||
            total != 0 && isWideLayout() ||
            total != 0 && !searchMode) {

            MenuItemWrapper delete = menu.add(0, R.id.menu_message_delete, 1, R.string
                    .delete_all);
            delete.setIcon(R.drawable.ic_menu_delete);
            delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem
                    .SHOW_AS_ACTION_ALWAYS);
            // Delete stays visible but is disabled during a search or when there is nothing to
            // delete.
            if (searchMode || total == 0) {
                delete.setEnabled(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        boolean result = true;
        switch(item.getItemId()) {
        case android.R.id.home:
            Intent intent = getIntent();
            // Unless the launching intent carries "internal" set to true, Up first starts
            // MainActivity so that finishing does not leave the user outside the app.
            if (intent == null || !intent.hasExtra("internal") || !intent.getBooleanExtra
                    ("internal", false)) {
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                startActivity(intent);
            }
            finish();
            break;
        case R.id.menu_message_delete:
            Context context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light);
            } else {
                context = this;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.remove_all_messages);
            builder.setNegativeButton(android.R.string.cancel, null);
            // Messages are deleted only through the positive button; cancel simply dismisses the
            // dialog.
            builder.setPositiveButton(android.R.string.yes, new DeleteAllListener(this));
            builder.create().show();
            break;
        case R.id.menu_message_search:
            // This path is used when the search item has no embedded SearchView, such as narrow
            // layouts or API levels before 11.
            startSearch(null, false, null, false);
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;
        // On wide Honeycomb-or-later layouts, back is always passed to the superclass and search
        // is left through the SearchView's close listener.
        if (isWideLayout() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            result = super.onKeyDown(keyCode, event);
        } else {
            // On other layouts, the first back press during a search clears the Terminal filter,
            // restores the normal subtitle, menu and empty state, and consumes the key.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && searchMode) {
                Terminal terminal = Terminal.getInstance();
                if (terminal != null) {
                    terminal.notificationsFilter(null);
                }
                searchMode = false;
                refreshMenu();
                updateSubtitle();
                updateEmptyState(null);
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        }
        return result;
    }

    @Override
    public void onClick(View v)
    {

        // Bound to the retry button from the empty-state view.
        Terminal.requestRegistration(this);
    }

    public static class PushMessageDialog extends DialogFragment
    {

        @Override
        public Dialog onCreateDialog(Bundle savedInstance) {
            Context context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light);
            } else {
                context = getActivity();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            AlertDialog dialog = null;
            Bundle args = getArguments();
            // A dialog is built only when the "message", "title" and "id" arguments are all
            // present; otherwise this returns null.
            if (args != null && args.containsKey("message") && args.containsKey("title") &&
                args.containsKey("id")) {
                builder.setTitle(args.getString("title"));
                builder.setMessage(args.getString("message"));
                builder.setPositiveButton(android.R.string.ok, null);
                // The positive button only closes the dialog, and the negative button deletes the
                // shown message through the passed arguments.
                builder.setNegativeButton(R.string.delete, new DeleteMessageListener(this, args));
                dialog = builder.create();
                dialog.setOnShowListener(new DialogShowListener(this, args));
            }
            return dialog;
        }

    }
}
