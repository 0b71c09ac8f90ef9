/*
 * Shows the chart's windows as an expandable list. Group 0 is the main chart, each further group
 * is an indicator sub-window, and each child is an entry of that window's ChartWindowInfo. The
 * list is filled from TerminalInstance's history in onViewCreated, and the adapter keeps a
 * reference to the same chartWindowInfos list, so refreshChartWindows updates both. Taps open
 * indicator parameters or, in selection mode, toggle a selection id; the context menu edits or
 * deletes one indicator, and deleteSelected removes every selected one. Entry 0 of the main window
 * is never shown, so group 0 positions are shifted by one before they go to the terminal or to
 * navigation.
 */
package net.syronix.metatrader4.ui.charts;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalHistory;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalPublisher;
import net.syronix.metatrader4.types.ChartWindowInfo;

import unnamed.ClipboardUtils;
import unnamed.FintezaEvents;
import unnamed.IndicatorParamsNavDirections;
import unnamed.IndicatorsNavDirections;
import androidx.core.view.MenuProvider;
import unnamed.MenuHelper;
import unnamed.PageController;
import unnamed.ToolbarFinder;

public class ChartWindowsFragment extends ChartWindowsBaseFragment implements
    ExpandableListView.OnChildClickListener,
    View.OnClickListener, ExpandableListView.OnGroupClickListener {

  /**
   * Notified through handleEvent once a deletion leaves no indicator on the chart; assigned from
   * outside by ChartWindowsFragmentInjector.
   */
  PageController windowsListener;
  private ChartWindowsAdapter adapter;
  /**
   * Serves as the adapter's backing list; adapter.replaceWindows rewrites it in place.
   */
  private List<ChartWindowInfo> chartWindowInfos;

  private Toolbar toolbar;
  /**
   * Added to the toolbar in onStart and removed in onStop, so these items exist only while the
   * fragment is started; item clicks are routed to onOptionsItemSelected.
   */
  private final MenuProvider menuProvider = new MenuProvider() {
    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
      return ChartWindowsFragment.this.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onMenuClosed(Menu menu) {
      MenuHelper.onMenuClosed(this, menu);
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
      ChartWindowsFragment.this.addMenuItems(menu, menuInflater);
    }

    @Override
    public void onPrepareMenu(Menu menu) {
      MenuHelper.onPrepareMenu(this, menu);
    }
  };

  public ChartWindowsFragment() {
    super(2);
  }

  @Override
  @Nullable
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_chart_windows, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

    // With no terminal, nothing is set up and adapter stays null; the other handlers check for
    // that.
    final TerminalHistory history = TerminalInstance.getInstance();
    if (history == null || view == null) {
      return;
    }

    // The same list object is kept and refilled so the adapter built below and later refreshes
    // keep pointing at it.
    if (chartWindowInfos == null) {
      chartWindowInfos = new ArrayList<>();
    }
    chartWindowInfos.clear();
    // If the history call reports failure, the list view is left without an adapter.
    if (!history.historyChartWindows(chartWindowInfos)) {
      return;
    }

    final ExpandableListView indicatorsList = view.findViewById(R.id.chart_windows);
    adapter = new ChartWindowsAdapter(requireContext(), chartWindowInfos);
    if (indicatorsList != null) {
      indicatorsList.setAdapter(adapter);
      indicatorsList.setOnGroupClickListener(this);
      indicatorsList.setOnChildClickListener(this);
      indicatorsList.setOnCreateContextMenuListener(this);
    }
    // Looked up once the view exists; onStart and onStop need it to attach and detach the menu
    // provider.
    toolbar = ToolbarFinder.findToolbar(this);
  }

  @Override
  public void onStart() {
    super.onStart();

    if (toolbar != null) {
      toolbar.addMenuProvider(menuProvider);
    }

    TerminalHistory history = TerminalInstance.getInstance();
    if (history != null) {
      // The title is the symbol, a comma, and the period text appended by ClipboardUtils, placed
      // into the indicators_on string.
      String symbol = history.getChartSymbol();
      if (symbol != null) {
        StringBuilder chart = new StringBuilder(symbol);
        chart.append(", ");
        ClipboardUtils.appendPeriod(chart, history.getChartPeriod());
        setTitle(getString(R.string.indicators_on, chart.toString()));
      }
    }

    hideNavigation();

    if(null == chartWindowInfos) {
      return;
    }

    final View view = getView();
    if (view == null) {
      return;
    }
    final ExpandableListView listView = view.findViewById(R.id.chart_windows);
    if (listView == null) {
      return;
    }

    // Every group is expanded each time the fragment starts.
    int windows = chartWindowInfos.size();
    for (int window = 0; window < windows; window++) {
      listView.expandGroup(window);
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    if (toolbar != null) {
      toolbar.removeMenuProvider(menuProvider);
    }
  }

  @Override
  public boolean onChildClick(
      ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

    if (adapter == null) {
      return false;
    }

    // In selection mode a tap only flips the child's id in selectedIds and redraws so the
    // checkboxes follow.
    if (isSelectionEnabled()) {
      toggleSelection(adapter.getChildId(groupPosition, childPosition));
      adapter.notifyDataSetChanged();
    } else {
      final Object child = adapter.getChild(groupPosition, childPosition);
      if (child == null) {
        return false;
      }
      // Example: the first visible child of the main window (childPosition 0) is indicator 1,
      // while childPosition 0 in sub-window 2 stays 0.
      int indicatorId = groupPosition == 0 ? childPosition + 1 : childPosition;
      openIndicatorParams(child.toString(), groupPosition, indicatorId);
    }
    return true;
  }

  @Override
  public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
    // Returning true consumes the click, so the list's own toggle never runs and a tap can only
    // expand a group.
    if (parent != null) {
      parent.expandGroup(groupPosition);
    }
    return true;
  }

  @Override
  public void onClick(View v) {
    // The tag is the group position that getGroupView set on the add-indicator view.
    Integer subWindow = (Integer) v.getTag();
    if (subWindow == null) {
      return;
    }
    openIndicators(subWindow);
  }

  @Override
  public void onCreateContextMenu(
      ContextMenu menu,
      View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    final ExpandableListView.ExpandableListContextMenuInfo info
            = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
    if (info == null) {
      return;
    }
    final long packedPosition = info.packedPosition;
    int type = ExpandableListView.getPackedPositionType(packedPosition);
    // Only child rows get menu items; group headers leave the menu empty.
    if (type != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
      return;
    }

    // A NullPointerException, such as one from getChild while adapter is still null, is swallowed
    // and the menu keeps no items.
    try {
      int group = ExpandableListView.getPackedPositionGroup(packedPosition);
      int item = ExpandableListView.getPackedPositionChild(packedPosition);
      Object child = adapter.getChild(group, item);
      if (child != null) {
        menu.setHeaderTitle(child.toString());
      }
      menu.add(0, R.id.menu_indicator_settings, 1, R.string.indicator_edit);
      menu.add(0, R.id.menu_indicator_delete, 1, R.string.indicator_delete);
    } catch (NullPointerException ignored) {
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
    if (!(menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo)) {
      return false;
    }

    final ExpandableListView.ExpandableListContextMenuInfo info
        = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
    final long packedPosition = info.packedPosition;

    final int group = ExpandableListView.getPackedPositionGroup(packedPosition);
    final int child = ExpandableListView.getPackedPositionChild(packedPosition);
    final int id = item.getItemId();

    // Both actions shift the child position the same way as onChildClick, so group 0 skips its
    // hidden entry.
    if (id == R.id.menu_indicator_settings) {
      Object childObject = adapter.getChild(group, child);
      if (childObject != null) {
        openIndicatorParams(childObject.toString(), group, group == 0 ? child + 1 : child);
      }
    } else if (id == R.id.menu_indicator_delete) {
      deleteIndicator(group, group == 0 ? child + 1 : child);
    } else {
      // Other ids go to the superclass, and its result is returned.
      return super.onContextItemSelected(item);
    }

    return true;
  }

  public void refreshChartWindows(TerminalInstance terminalInstance) {
    final List<ChartWindowInfo> infoList = new ArrayList<>();

    final View view = getView();
    if (terminalInstance != null && view != null) {
      // Fills a fresh list, whose contents then replace the shared list through the adapter.
      terminalInstance.historyChartWindows(infoList);
      if (adapter != null) {
        // The count is taken before the replace; e.g. 2 groups before and 3 after expands only
        // group 2, and older groups keep their expanded state.
        int groupCount = adapter.getGroupCount();
        adapter.replaceWindows(infoList);
        final ExpandableListView indicatorsList = view.findViewById(R.id.chart_windows);
        if (indicatorsList != null) {
          // expand only the windows that were added
          for (int group = groupCount; group < adapter.getGroupCount(); group++) {
            indicatorsList.expandGroup(group);
          }
        }
      }
    }
  }

  private void openIndicators(int subWindow) {
    IndicatorsNavDirections directions = new IndicatorsNavDirections(subWindow);
    NavHostFragment.findNavController(this).navigate(R.id.nav_indicators, directions.getArgs());
  }


  /**
   * Navigates to the parameters screen with the indicator name (matter), the window index and the
   * already shifted position, packed by IndicatorParamsNavDirections.
   */
  private void openIndicatorParams(String matter, int subWindow, int pos) {
    IndicatorParamsNavDirections directions = new IndicatorParamsNavDirections(matter, subWindow, pos);
    NavHostFragment.findNavController(this).navigate(R.id.nav_indicator_params, directions.getArgs());
  }

  /**
   * pos is the terminal-side index, already shifted for group 0 by the caller.
   */
  private void deleteIndicator(int subWindow, int pos) {

    final TerminalInstance terminalInstance = TerminalInstance.getInstance();
    if (null == terminalInstance) {
      return;
    }

    terminalInstance.historyIndicatorDelete(subWindow, pos);
    refreshChartWindows(terminalInstance);

    // chartWindowInfos shows the deletion because refreshChartWindows rewrote the shared list. No
    // windows, or a lone main window with zero or one entry (only the hidden one), means no
    // indicator is left, and windowsListener is told.
    int number = chartWindowInfos.size();
    if (number == 0 ||
            (number == 1 && (chartWindowInfos.get(0).size() == 0
                || chartWindowInfos.get(0).size() == 1))) {
      windowsListener.handleEvent(this);
    }
  }

  @Override
  protected boolean setSelectionMode(boolean enable) {
    if (getView() == null) {
      return false;
    }
    if (!super.setSelectionMode(enable)) {
      return false;
    }
    // Any successful mode change drops earlier selections and redraws so the checkboxes show or
    // hide.
    selectedIds.clear();
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
    return true;
  }

  @Override
  protected boolean inflateOptionsMenu() {
    if (toolbar != null) {
      // Invalidating makes the toolbar ask menuProvider to rebuild its items.
      toolbar.invalidateMenu();
    }
    return super.inflateOptionsMenu();
  }

  @Override
  public void deleteSelected() {
    if (adapter == null) {
      return;
    }
    // Runs backwards because each deletion refreshes the list and shifts only rows after it; rows
    // not yet visited keep their positions.
    for (int groupPosition = adapter.getGroupCount() - 1; groupPosition >= 0; groupPosition--) {
      for (int item = adapter.getChildrenCount(groupPosition) - 1; item >= 0; item--) {
        if (selectedIds.contains(adapter.getChildId(groupPosition, item))) {
          // Each deleted indicator's name is passed to FintezaEvents before removal.
          FintezaEvents.deleteIndicator(adapter.getChild(groupPosition, item).toString());
          if (groupPosition == 0) {
            deleteIndicator(groupPosition, item + 1);
          } else {
            deleteIndicator(groupPosition, item);
          }
        }
      }
    }
    selectedIds.clear();

    final TerminalPublisher terminal = TerminalInstance.getInstance();
    if (terminal != null) {
      // Event 3002 is published once, after all deletions.
      terminal.publishEvent(3002);
    }
  }

  @Override
  protected boolean isAllSelected() {
    // With no adapter this reports true.
    if (adapter == null) {
      return true;
    }

    int count = 0;
    for (int i = 0; i < adapter.getGroupCount(); i++) {
      count += adapter.getChildrenCount(i);
    }
    // Returns true when the number of selected ids differs from the total child count and false
    // when they match; e.g. 5 children and 5 ids give false. selectAll relies on this.
    return (count != selectedIds.size());
  }

  @Override
  protected void selectAll() {
    if (adapter == null) {
      return;
    }
    // Works as a toggle: when the counts match it clears, otherwise it adds every child id.
    if (!isAllSelected()) {
      selectedIds.clear();
    } else {
      for (int groupPosition = adapter.getGroupCount() - 1; groupPosition >= 0; groupPosition--) {
        for (int item = adapter.getChildrenCount(groupPosition) - 1; item >= 0; item--) {
          selectedIds.add(adapter.getChildId(groupPosition, item));
        }
      }
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Each ChartWindowInfo in the shared list is a group and its entries are the children, with
   * entry 0 of group 0 hidden.
   */
  private class ChartWindowsAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final List<ChartWindowInfo> windowInfos;

    public ChartWindowsAdapter(Context context, List<ChartWindowInfo> windows) {
      inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      windowInfos = windows;
    }

    public void replaceWindows(List<ChartWindowInfo> windows) {
      windowInfos.clear();
      windowInfos.addAll(windows);
      notifyDataSetChanged();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
      childPosition = groupPosition == 0 ? childPosition + 1 : childPosition;
      // The group goes above the thousands: group 0 child 0 becomes 1001, and group 2 child 3
      // becomes 3003. Ids stay unique while a window's shifted position stays below 1000.
      return (groupPosition + 1) * 1000L + childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
      return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
      // Stable ids let the list match rows by id across notifyDataSetChanged.
      return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
    }

    @Nullable
    @Override
    public Object getChild(int groupPosition, int childPosition) {
      // children of the main window are shifted by one
      childPosition = groupPosition == 0 ? childPosition + 1 : childPosition;
      // Only the group index is range-checked; a group past the end yields null.
      if (groupPosition >= windowInfos.size()) {
        return null;
      }
      return windowInfos.get(groupPosition).get(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
      if (groupPosition == 0) {
        // Group 0 hides its first entry: a main window with 3 entries shows 2 children, and an
        // empty one shows none.
        int count = windowInfos.get(0).size();
        return count != 0 ? count - 1 : 0;
      } else {
        return windowInfos.get(groupPosition).size();
      }
    }

    @Override
    public Object getGroup(int groupPosition) {
      return windowInfos.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
      return windowInfos.size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild,
                             View convertView, ViewGroup parent) {

      if (convertView == null) {
        convertView = inflater.inflate(R.layout.record_main_indicator, parent, false);
      }

      // The same id that selectedIds stores, so the checkbox reflects the stored selection.
      final long id = getChildId(groupPosition, childPosition);

      final CheckBox deleteCheckbox = convertView.findViewById(R.id.delete_checkbox);
      if (deleteCheckbox != null) {
        if (!isSelectionEnabled()) {
          deleteCheckbox.setVisibility(View.GONE);
        } else {
          deleteCheckbox.setVisibility(View.VISIBLE);
          deleteCheckbox.setChecked(selectedIds.contains(id));
        }
      }

      final TextView name = convertView.findViewById(R.id.name);
      if (name != null) {
        // The shift is repeated here because the label reads windowInfos directly instead of
        // through getChild.
        childPosition = groupPosition == 0 ? childPosition + 1 : childPosition;
        name.setText(windowInfos.get(groupPosition).get(childPosition));
      }

      return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
      // A position equal to the window count gets the hint row instead of a window header.
      if (groupPosition == windowInfos.size()) {
        return inflater.inflate(R.layout.record_chart_hint, parent, false);
      }

      // A new header is inflated on every call; convertView is not reused.
      convertView = inflater.inflate(R.layout.record_chart_window, parent, false);

      TextView chartName = convertView.findViewById(R.id.window_name);
      if (chartName != null) {
        Context context = inflater.getContext();
        String name;
        if (groupPosition != 0) {
          // Sub-windows are titled by their group number, e.g. group 2 as window 2; the name is
          // then upper-cased.
          name = context.getString(R.string.indicator_window, groupPosition);
        } else {
          name = context.getString(R.string.main_chart);
        }
        chartName.setText(name.toUpperCase());
      }

      final View addIndicator = convertView.findViewById(R.id.add_indicator);
      if (addIndicator != null) {
        // The tag carries the group position to onClick, which opens the indicator list for that
        // window.
        addIndicator.setTag(groupPosition);
        addIndicator.setOnClickListener(ChartWindowsFragment.this);
      }

      // Only the main chart header hides its divider.
      if (groupPosition == 0) {
        View divider = convertView.findViewById(R.id.divider);
        if (divider != null) {
          divider.setVisibility(View.GONE);
        }
      }
      return convertView;
    }
  }
}
