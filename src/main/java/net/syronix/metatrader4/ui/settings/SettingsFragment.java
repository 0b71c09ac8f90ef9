/*
 * Builds and drives a settings screen as an expandable list of five fixed sections: quotes,
 * charts, notifications, news and interface. Each row shows a value from the Settings key-value
 * store, the terminal's chart options or the download policy. buildGroups supplies the rows, and
 * SettingsAdapter binds each row's checkbox and hint to the current value. onChildClick changes
 * that value by toggling it or by opening a choice dialog, the system ringtone picker or a custom
 * renderer, then invalidates the adapter so rows rebind. Row identity is the item type, since
 * getChildId returns it and onChildClick switches on it; while resumed, the fragment also redraws
 * on terminal event 1009.
 */
package net.syronix.metatrader4.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syronix.metatrader4.MT4Application;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalHistory;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalPublisher;
import net.syronix.metatrader4.tools.Settings;

import unnamed.DisplayUtils;
import unnamed.ChatDownloadPolicy;
import unnamed.PageController;
import unnamed.PlayServicesStatusDialog;
import unnamed.ScreenNavigator;

/**
 * Listens to its own list: group clicks keep sections expanded, and child clicks apply setting
 * changes.
 */
public class SettingsFragment extends SettingsBaseFragment
        implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    /**
     * Opens its status dialog when the push ID row is tapped.
     */
    PlayServicesStatusDialog mqIdManager;
    PageController settingsStore;
    /**
     * Supplies the download policy index shown as a hint from R.array.download_modes and takes the
     * index chosen in showDownloadPolicyDialog.
     */
    ChatDownloadPolicy downloadPolicy;
    /**
     * Null until onViewCreated; the event listener and onActivityResult check for that before
     * refreshing.
     */
    private SettingsAdapter adapter;

    /**
     * Renderers for rows that have no case in the adapter switch, keyed by item type. The theme
     * row is registered in onCreate, before buildGroups runs in onViewCreated.
     */
    private final Map<Integer, SettingItemRenderer> customRows = new HashMap<>();

    /**
     * Registered for terminal event 1009 only between onResume and onPause. All arguments are
     * ignored and the list is simply redrawn from current values.
     */
    private final ScreenNavigator changeListener = new ScreenNavigator() {
        @Override
        public void navigateTo(int id, int code, Object data) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Maps the section list to an ExpandableListView; child ids are item types, which is what
     * onChildClick switches on.
     */
    private class SettingsAdapter extends BaseExpandableListAdapter {

        private final List<SettingSection> groups;
        private final Map<Integer, SettingItemRenderer> customRenderers;
        private final LayoutInflater inflater;
        /**
         * Cached chart line type index, read once from the terminal at construction and afterwards
         * changed only through setMode. The line type row and its dialog use this value rather
         * than querying the terminal again.
         */
        private int mode;

        public SettingsAdapter(Context context,
                               List<SettingSection> items,
                               Map<Integer, SettingItemRenderer> customRows) {
            mode = 0;
            groups = items;
            customRenderers = customRows;

            // Current chart line mode
            TerminalHistory terminalHistory = TerminalInstance.getInstance();
            // Without a terminal, mode stays 0 and selects the first entry of chart_line_types.
            if (terminalHistory != null) {
                mode = terminalHistory.historyChartMode();
            }

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public final Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getItems().get(childPosition);
        }

        /**
         * Returning the type gives each row a distinct id as long as buildGroups never adds the
         * same type twice, which the true result of hasStableIds depends on.
         */
        @Override
        public final long getChildId(int groupPosition, int childPosition) {
            SettingItem item = groups.get(groupPosition).getItems().get(childPosition);
            return item.getType();
        }

        @Override
        public final View getChildView(int groupPosition,
                                       int childPosition,
                                       boolean isLastChild,
                                       View convertView,
                                       ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is not reused here; only a
            // custom renderer in the default case receives it.
            View view =
                    inflater.inflate(R.layout.record_settings_checkbox, parent, false);

            TextView title = view.findViewById(R.id.title);
            TextView hint = view.findViewById(R.id.hint);
            TextView alt_hint = view.findViewById(R.id.hint_alt);
            CheckBox check = view.findViewById(R.id.check);

            TerminalHistory terminalHistory = TerminalInstance.getInstance();
            // If any required view or the terminal is missing, the freshly inflated row is
            // returned with no text set and no id assigned.
            if (title == null
                    || hint == null
                    || check == null
                    || terminalHistory == null) {

                return view;
            }

            View divider = view.findViewById(R.id.divider);
            // Only the first row in each section hides its divider.
            if (divider != null && childPosition == 0)
                divider.setVisibility(View.GONE);

            Resources resources = view.getResources();
            SettingItem item = groups.get(groupPosition).getItems().get(childPosition);

            title.setText(item.getTitleRes());
            // Rows built with a null hint keep the layout's own hint text unless their case below
            // fills it.
            if (item.getHintRes() != null) {
                hint.setText(item.getHintRes());
            }

            // Each case reads the current value for its row. Checkbox rows set the checked state,
            // while choice rows hide the checkbox and show the chosen entry as the hint.
            switch (item.getType()) {
                case R.id.settings_quotes:
                    // Stored 1 means checked; any other stored value shows the box unchecked.
                    check.setChecked(Settings.getInt("MarketWatch.ViewMode", 1) == 1);
                    break;
                case R.id.settings_vibration:
                    check.setVisibility(View.GONE);
                    String[] vibrationModes = resources.getStringArray(R.array.vibration_modes);
                    // Defaults to 2. The bounds check keeps the layout hint for an out-of-range
                    // stored value, e.g. 3 with a three-entry array.
                    int vibrationMode = Settings.getInt("C2DM.Vibration", 2);
                    if (vibrationModes != null
                            && vibrationMode >= 0
                            && vibrationMode < vibrationModes.length) {
                        hint.setText(vibrationModes[vibrationMode]);
                    }
                    break;
                case R.id.settings_sound:
                    check.setChecked(Settings.getBoolean("Trade.Sound", true));
                    check.setVisibility(View.VISIBLE);
                    break;
                case R.id.settings_ringtone:
                    check.setVisibility(View.GONE);
                    // Get ringtone uri
                    String soundUriString = Settings.getString("C2DM.Sound",
                            android.provider.Settings.System.DEFAULT_NOTIFICATION_URI.toString());
                    if (TextUtils.isEmpty(soundUriString)) {
                        hint.setText(R.string.silent);
                        break;
                    }

                    // Show ringtone title
                    Uri soundUri = Uri.parse(soundUriString);
                    // Any RuntimeException while looking up or titling the ringtone clears the
                    // hint, and so does a null ringtone, so one unresolvable stored URI does not
                    // break the list.
                    try {
                        Ringtone ringtone =
                                RingtoneManager.getRingtone(view.getContext(), soundUri);
                        if (ringtone != null) {
                            hint.setText(ringtone.getTitle(view.getContext()));
                        } else {
                            hint.setText(null);
                        }
                    } catch (RuntimeException e) {
                        hint.setText(null);
                    }
                    break;
                case R.id.settings_MQID:
                    check.setVisibility(View.GONE);
                    String mqid = Settings.getGcmUid();
                    if (!TextUtils.isEmpty(mqid)) {
                        hint.setText(mqid);
                    } else {
                        hint.setText(R.string.not_registered);
                    }
                    break;
                case R.id.settings_download_policy:
                    check.setVisibility(View.GONE);
                    String[] downloadModes = resources.getStringArray(R.array.download_modes);
                    // Same bounds check as for vibration, but the index comes from downloadPolicy
                    // rather than Settings.
                    int downloadMode = downloadPolicy.getPolicy();
                    if (downloadModes != null
                            && downloadMode >= 0
                            && downloadMode < downloadModes.length) {
                        hint.setText(downloadModes[downloadMode]);
                    }
                    break;
                case R.id.settings_load_news:
                    check.setChecked(Settings.isNewsEnabled());
                    break;
                case R.id.settings_tablet:
                    check.setChecked(isTabletMode());
                    check.setVisibility(View.VISIBLE);
                    break;
                case R.id.settings_chart_line_type:
                    // Sets the title again to the same string buildGroups already gives this row.
                    title.setText(R.string.chart_line_type);
                    String[] lineTypes = resources.getStringArray(R.array.chart_line_types);
                    // Uses the adapter's cached mode rather than the terminal, so a new choice
                    // shows as soon as setMode has run and the list is invalidated.
                    if (lineTypes != null && mode >= 0 && mode < lineTypes.length) {
                        hint.setText(lineTypes[mode]);
                    }
                    check.setVisibility(View.GONE);
                    break;
                case R.id.settings_chart_data_window:
                    check.setChecked(terminalHistory.historyChartDataWindow());
                    break;
                case R.id.settings_chart_volume:
                    check.setChecked(terminalHistory.historyChartVolumes());
                    break;
                case R.id.settings_chart_trade_levels:
                    check.setChecked(terminalHistory.historyChartTrade());
                    break;
                case R.id.settings_chart_OHCL:
                    check.setChecked(terminalHistory.historyChartOHLC());
                    break;
                case R.id.settings_chart_independent:
                    alt_hint.setText(R.string.objects_independent_charts_detail_off);
                    // The checkbox shows the inverse of the shared flag. Checked means independent
                    // objects and shows the normal hint; unchecked shows the alternate off text
                    // instead. INVISIBLE leaves the hidden hint still taking up its space.
                    boolean isObjects = !terminalHistory.historyChartObjShared();
                    hint.setVisibility(isObjects ? View.VISIBLE : View.INVISIBLE);
                    alt_hint.setVisibility(isObjects ? View.INVISIBLE : View.VISIBLE);
                    check.setChecked(isObjects);
                    break;
                case R.id.settings_chart_separators:
                    check.setChecked(terminalHistory.historyChartSeparator());
                    break;
                case R.id.settings_chart_ask_line:
                    check.setChecked(terminalHistory.historyChartAskLine());
                    break;
                case R.id.settings_chart_colors:
                    check.setVisibility(View.GONE);
                    break;
                default:
                    // Unknown types, here the theme row, go to the renderer registered in
                    // customRows, and its view replaces the inflated one. Without a renderer, the
                    // plain inflated row is kept.
                    SettingItemRenderer renderer = customRenderers.get(item.getType());
                    if (renderer != null) {
                        view = renderer.bindView(item, convertView, parent);
                    }
                    break;
            }
            // The row view's id comes from the item flags, which buildGroups sets equal to the
            // type.
            view.setId(item.getFlags());
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getItems().size();
        }

        @Override
        public final Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public final int getGroupCount() {
            return groups.size();
        }

        @Override
        public final long getGroupId(int groupPosition) {
            // Section ids 0 to 4, assigned in buildGroups.
            return groups.get(groupPosition).getId();
        }

        @Override
        public final View getGroupView(int groupPosition,
                                       boolean isExpanded,
                                       View convertView,
                                       ViewGroup parent) {

            // Group headers are also inflated fresh on every call, ignoring convertView.
            View view = inflater.inflate(R.layout.control_list_title, parent, false);
            TextView title = view.findViewById(R.id.title);
            if (title == null) {
                return view;
            }

            // Section titles are shown in capitals whatever the case of the string resource.
            title.setAllCaps(true);
            title.setText(groups.get(groupPosition).getKind());
            return view;
        }

        @Override
        public final boolean hasStableIds() {
            // True holds because child ids are item types and group ids are section ids, both
            // fixed by buildGroups.
            return true;
        }

        @Override
        public final boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Read by the line type dialog to preselect the current choice.
         */
        public final int getMode() {
            return mode;
        }

        /**
         * Set only after the user picks a line type; the caller must then invalidate the adapter
         * for the hint to change.
         */
        public final void setMode(int m) {
            mode = m;
        }
    }

    /**
     * Handles the ringtone picker result, the only activity started here, so requestCode is not
     * checked. When no intent comes back, nothing is stored and the list is not refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            // A null picked URI means the silent entry was chosen. It is stored as an empty
            // string, which getChildView shows as silent.
            Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (ringtone != null) {
                Settings.putString("C2DM.Sound", ringtone.toString());
            } else {
                Settings.putString("C2DM.Sound", "");
            }
        }
        // Refreshes even when the result is not OK, as long as an intent came back.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = requireContext();
        // The key must match the type given to the theme row in buildGroups, or neither
        // getChildView nor onChildClick will find this renderer.
        customRows.put(R.id.settings_theme, new ThemeSettingItem(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the subscribe in onResume, so the listener only receives event 1009 while the
        // fragment is resumed.
        TerminalPublisher publisher = TerminalInstance.getInstance();
        if (publisher != null) {
            publisher.unsubscribe((short) 1009, changeListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        TerminalPublisher publisher = TerminalInstance.getInstance();
        if (publisher != null) {
            publisher.subscribe((short) 1009, changeListener);
        }

        setTitleRes(R.string.menu_settings);
    }

    @Override
    public void onStart() {
        super.onStart();

        FragmentActivity activity = getActivity();
        // Phones are locked to portrait while this screen is started; tablets keep their current
        // orientation setting.
        if (activity != null && !DisplayUtils.isTablet()) {
            // Disable screen orientation change
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        showNavigation();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent,
                                View v,
                                int groupPosition,
                                int childPosition,
                                long id) {

        // Without a terminal or host activity, the click is consumed but nothing changes and the
        // list is not refreshed.
        TerminalInstance terminalInstance = TerminalInstance.getInstance();
        FragmentActivity activity = getActivity();
        if (terminalInstance == null || activity == null) {
            return true;
        }

        final TerminalInstance instance = terminalInstance;
        // id is the value from getChildId, which is the item type, so these cases match the types
        // in buildGroups.
        switch ((int) id) {
            case R.id.settings_quotes: {
                // Flips between 1 and 0, e.g. 1 becomes 0 and the row unchecks; any other stored
                // value becomes 1. Event 32767 is then published to the terminal's subscribers.
                int mode = Settings.getInt("MarketWatch.ViewMode", 1);
                Settings.putInt("MarketWatch.ViewMode", mode == 1 ? 0 : 1);
                terminalInstance.publishEvent(32767);
                break;
            }
            case R.id.settings_vibration: {
                showVibrationDialog();
                break;
            }
            case R.id.settings_sound: {
                // Uses the same default, true, that getChildView reads, so the first tap on a
                // fresh install turns sound off.
                boolean playSound = Settings.getBoolean("Trade.Sound", true);
                Settings.putBoolean("Trade.Sound", !playSound);
                break;
            }
            case R.id.settings_ringtone: {
                showRingtonePicker(getResources());
                break;
            }
            case R.id.settings_MQID: {
                mqIdManager.showStatusDialog(requireContext());
                break;
            }
            case R.id.settings_download_policy: {
                showDownloadPolicyDialog();
                break;
            }
            case R.id.settings_load_news: {
                // Toggles the stored news flag, which defaults to true, so the first tap stores
                // false.
                boolean newsEnabled = Settings.getBoolean("News.LoadEnabled", true);
                Settings.putBoolean("News.LoadEnabled", !newsEnabled);
                break;
            }
            case R.id.settings_chart_line_type:
                AlertDialog.Builder lineTypeBuilder = new AlertDialog.Builder(activity);
                // Preselects the cached mode. The choice is applied in onChartLineTypeSelected,
                // and cancel leaves everything unchanged.
                int index = adapter.getMode();
                lineTypeBuilder.setTitle(R.string.chart_line_type)
                        .setSingleChoiceItems(
                                R.array.chart_line_types,
                                index,
                                (dialogInterface, i) ->
                                        onChartLineTypeSelected(instance, dialogInterface, i));
                lineTypeBuilder.setNegativeButton(R.string.cancel, null);
                Dialog lineTypeDialog = lineTypeBuilder.create();
                lineTypeDialog.show();
                break;
            case R.id.settings_chart_volume:
                // Each of these four cases flips its terminal flag and then publishes event 3002.
                instance.historyChartVolumes(!instance.historyChartVolumes());
                instance.publishEvent(3002);
                break;
            case R.id.settings_chart_data_window:
                instance.historyChartDataWindow(!instance.historyChartDataWindow());
                instance.publishEvent(3002);
                break;
            case R.id.settings_chart_trade_levels:
                instance.historyChartTrade(!instance.historyChartTrade());
                instance.publishEvent(3002);
                break;
            case R.id.settings_chart_OHCL:
                instance.historyChartOHLC(!instance.historyChartOHLC());
                instance.publishEvent(3002);
                break;
            case R.id.settings_chart_independent: {
                // Flipping the shared flag flips the checkbox, which shows its inverse.
                instance.historyChartObjShared(!instance.historyChartObjShared());
                break;
            }
            case R.id.settings_chart_separators:
                instance.historyChartSeparator(!instance.historyChartSeparator());
                break;
            case R.id.settings_chart_ask_line:
                instance.historyChartAskLine(!instance.historyChartAskLine());
                break;
            case R.id.settings_chart_colors:
                // Opens the separate chart color screen through the navigation graph; this row has
                // no value of its own.
                NavHostFragment.findNavController(this).navigate(R.id.nav_chart_settings, null);
                break;
            case R.id.settings_tablet: {
                // The app restarts only when toggleTabletScreen reports that the new value was
                // stored.
                boolean restart = toggleTabletScreen();
                if (restart) {
                    Context context = requireContext();
                    MT4Application.restartApp(context);
                }
                break;
            }
            default: {
                // Custom rows open their own dialog and receive refreshAdapter as their callback.
                SettingItemRenderer renderer = customRows.get((int) id);
                if (renderer != null) {
                    renderer.showDialog(this::refreshAdapter);
                }
                break;
            }
        }
        // Runs after every handled click, including ones that only opened a dialog or the picker.
        // Dialog callbacks invalidate again once a value is chosen.
        adapter.notifyDataSetInvalidated();
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView list,
                                View v,
                                int groupPosition,
                                long id) {
        // Keeps the group expanded, and returning true suppresses the list's default toggle, so
        // sections cannot be collapsed by tapping.
        if (list != null) {
            list.expandGroup(groupPosition);
        }

        // Skip standard expand action
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sections are rebuilt each time the view is created, and every group is expanded at once
        // so all rows are visible.
        adapter = new SettingsAdapter(requireContext(), buildGroups(), customRows);
        ExpandableListView listView = view.findViewById(R.id.settings_list);
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setOnGroupClickListener(this);
            listView.setOnChildClickListener(this);
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * Fixed section layout. For each SettingItem, the first and last arguments (type and flags)
     * are the same row id. The hint is null for rows whose hint is filled when binding or by a
     * custom renderer.
     */
    private List<SettingSection> buildGroups() {
        List<SettingSection> sections = new ArrayList<>();

        // Quotes
        List<SettingItem> quotes = new ArrayList<>();
        quotes.add(new SettingItem(
                R.id.settings_quotes,
                R.string.view_mode_advanced,
                R.string.view_mode_advanced_summary,
                R.id.settings_quotes));
        quotes.add(new SettingItem(
                R.id.settings_sound,
                R.string.order_sounds,
                R.string.order_sounds_hint,
                R.id.settings_sound));
        // The first argument becomes the group id, numbered 0 to 4 in section order.
        sections.add(new SettingSection(0, R.string.tab_quotes, quotes));

        // Charts
        List<SettingItem> charts = new ArrayList<>();
        charts.add(new SettingItem(
                R.id.settings_chart_line_type,
                R.string.chart_line_type,
                null, R.id.settings_chart_line_type));
        charts.add(new SettingItem(
                R.id.settings_chart_OHCL,
                R.string.chart_show_ohlc,
                R.string.chart_show_ohlc_summary,
                R.id.settings_chart_OHCL));
        charts.add(new SettingItem(
                R.id.settings_chart_data_window,
                R.string.chart_show_datawindow,
                R.string.chart_show_datawindow_summary,
                R.id.settings_chart_data_window));
        charts.add(new SettingItem(
                R.id.settings_chart_volume,
                R.string.chart_show_volumes,
                R.string.chart_show_volumes_summary,
                R.id.settings_chart_volume));
        charts.add(new SettingItem(
                R.id.settings_chart_trade_levels,
                R.string.chart_trade_levels,
                R.string.chart_trade_levels_summary,
                R.id.settings_chart_trade_levels));
        charts.add(new SettingItem(
                R.id.settings_chart_independent,
                R.string.objects_independent_charts,
                R.string.objects_independent_charts_detail_on,
                R.id.settings_chart_independent));
        charts.add(new SettingItem(
                R.id.settings_chart_separators,
                R.string.chart_separators,
                R.string.chart_separators_summary,
                R.id.settings_chart_separators));
        charts.add(new SettingItem(
                R.id.settings_chart_ask_line,
                R.string.ask_line,
                R.string.show_ask_line,
                R.id.settings_chart_ask_line));
        charts.add(new SettingItem(
                R.id.settings_chart_colors,
                R.string.chart_color_settings,
                R.string.chart_color_settings_summary,
                R.id.settings_chart_colors));
        sections.add(new SettingSection(1, R.string.tab_charts, charts));

        // Notifications
        List<SettingItem> notifications = new ArrayList<>();
        notifications.add(new SettingItem(
                R.id.settings_MQID,
                R.string.push_id,
                null, R.id.settings_MQID));
        notifications.add(new SettingItem(
                R.id.settings_vibration,
                R.string.vibration,
                null, R.id.settings_vibration));
        notifications.add(new SettingItem(
                R.id.settings_ringtone,
                R.string.ringtone,
                null, R.id.settings_ringtone));
        notifications.add(new SettingItem(
                R.id.settings_download_policy,
                R.string.download_policy,
                null, R.id.settings_download_policy));
        sections.add(new SettingSection(2, R.string.push_notifications, notifications));

        // News
        List<SettingItem> newsGroup = new ArrayList<>();
        newsGroup.add(new SettingItem(
                R.id.settings_load_news,
                R.string.enable_news,
                R.string.enable_news_hint,
                R.id.settings_load_news));
        sections.add(new SettingSection(3, R.string.menu_news, newsGroup));

        // Interface
        List<SettingItem> ui = new ArrayList<>();
        ui.add(new SettingItem(
                R.id.settings_tablet,
                R.string.settings_widescreen_ui,
                R.string.settings_widescreen_ui_hint,
                R.id.settings_tablet));
        // The theme row has no adapter case, so it is drawn and handled only through customRows.
        ui.add(new SettingItem(
                R.id.settings_theme,
                R.string.settings_choose_theme,
                null, R.id.settings_theme));
        sections.add(new SettingSection(4, R.string.settings_interface_group, ui));

        return sections;
    }

    /**
     * A stored choice wins; with nothing stored, the device's own detection decides.
     */
    private static boolean isTabletMode() {
        boolean isTablet = DisplayUtils.isTablet();
        return Settings.getBoolean("UI.TabletScreen", isTablet);
    }

    /**
     * Dismisses the dialog, caches the index in the adapter, applies it to the terminal, redraws
     * the list and publishes event 3002. The adapter mode must be set here because it is not
     * re-read from the terminal.
     */
    private void onChartLineTypeSelected(TerminalInstance terminalInstance,
                                         DialogInterface dialogInterface,
                                         int index) {
        dialogInterface.dismiss();
        adapter.setMode(index);
        terminalInstance.historyChartMode(index);
        adapter.notifyDataSetInvalidated();
        terminalInstance.publishEvent(3002);
    }

    /**
     * Callback passed to custom renderers so their changes redraw the list.
     */
    private void refreshAdapter() {
        adapter.notifyDataSetInvalidated();
    }

    private void onDownloadPolicySelected(DialogInterface dialogInterface, int index) {
        dialogInterface.dismiss();
        // The dialog index is passed straight to the policy, matching the order of
        // R.array.download_modes.
        downloadPolicy.setPolicy(index);
        adapter.notifyDataSetInvalidated();
    }

    private void onVibrationSelected(DialogInterface dialogInterface, int index) {
        dialogInterface.dismiss();
        // Clamps to 0..2 before storing, e.g. 5 becomes 2 and -1 becomes 0.
        index = Math.max(0, Math.min(2, index));
        Settings.putInt("C2DM.Vibration", index);
        adapter.notifyDataSetInvalidated();
    }

    private void showDownloadPolicyDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Preselects the current policy index in the dialog.
        int mode = downloadPolicy.getPolicy();
        builder.setTitle(R.string.download_policy)
                .setSingleChoiceItems(
                        R.array.download_modes, mode,
                        (dialogInterface, i) ->
                                onDownloadPolicySelected(dialogInterface, i));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private void showVibrationDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Preselects the stored vibration index with default 2, the same default getChildView uses
        // for the hint.
        int mode = Settings.getInt("C2DM.Vibration", 2);
        builder.setTitle(R.string.vibration)
                .setSingleChoiceItems(
                        R.array.vibration_modes, mode,
                        (dialogInterface, i) ->
                                onVibrationSelected(dialogInterface, i));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private void showRingtonePicker(Resources resources) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

        // Uses the same fallback as getChildView, so the picker starts from the sound the row
        // shows.
        String oldString = Settings.getString("C2DM.Sound",
                android.provider.Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        Uri oldUri = Uri.parse(oldString);
        if (oldString != null) {
            // The current sound is passed both as the default and as the existing selection, and
            // the separate default entry is hidden. The silent entry stays available, and
            // onActivityResult stores it as an empty string.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, oldUri);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, oldUri);
        }
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, resources.getString(R.string.ringtone));

        // Request code 0; onActivityResult does not check it.
        startActivityForResult(intent, 0);
    }

    /**
     * Inverts the effective mode from isTabletMode, so with nothing stored the first tap gives the
     * opposite of the device's detection.
     */
    private boolean toggleTabletScreen() {
        // The new value is applied to DisplayUtils right away and then stored. The caller restarts
        // the app only when putBoolean returns true.
        boolean isTablet = !isTabletMode();
        DisplayUtils.setTablet(isTablet);
        return Settings.putBoolean("UI.TabletScreen", isTablet);
    }
}
