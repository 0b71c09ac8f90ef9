/*
 * Base fragment that sends title and subtitle text to an attached ChatTitleBar, turns a view's
 * context menu into a popup shown through PopupPresenter, and offers small view and toast helpers.
 * Subclasses add options items in addMenuItems, and onCreateOptionsMenu hands the menu to the
 * title bar host before emptying it. currentTitle and pendingSubtitle are shared by setTitle and
 * setSubtitle, so either call can re-send the title with an argument that depends on the subtitle.
 * onStart resets both texts, applies the requested orientation and rebuilds the menu.
 */
package net.syronix.channels;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import unnamed.TabletLayoutStatus;
import unnamed.ContextMenuWrapper;
import unnamed.ChatTitleBar;
import unnamed.NavigationHost;
import unnamed.PopupPresenter;
import unnamed.ChatTitleBarClient;

public abstract class BaseMenuFragment extends HiltBaseFragment implements ChatTitleBarClient {
  private ChatTitleBar menuProvider;
  private String currentTitle;
  private String pendingSubtitle;
  private final boolean toolbarMode;
  private final int requestedOrientation;
  /**
   * Read in onStart and passed to each ItemPopupWindow; it must be assigned before onStart runs
   * with an activity, or isActive throws NullPointerException.
   */
  TabletLayoutStatus tabletLayout;
  PopupPresenter popupPresenter;

  private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      BaseMenuFragment.this.dispatchContextMenu(menu, view, menuInfo);
    }
  };

  /**
   * Lets the subclass fill a ContextMenuWrapper through its own onCreateContextMenu, puts that
   * wrapper into an ItemPopupWindow and offers the window to popupPresenter; nothing happens when
   * the menu or its menuInfo is null.
   */
  private void dispatchContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    if (menu == null || menuInfo == null) return;

    final FragmentActivity activity = getActivity();
    final ContextMenuWrapper contextMenu = new ContextMenuWrapper(activity, menu);
    onCreateContextMenu(contextMenu, view, menuInfo);

    final ItemPopupWindow popupView = new ItemPopupWindow(getContext(), tabletLayout);
    popupView.setMenu(contextMenu);
    popupView.setItemListener(menuItemListener);

    // The system menu is cleared only when the wrapper has a visible item and the presenter
    // accepted the popup; otherwise menu is not cleared here.
    if (contextMenu.hasVisibleItems() && popupPresenter.show(popupView)) {
      menu.clear(); // stop system menu rendering
    }
  }

  /**
   * Routes each popup pick to onContextItemSelected, so subclasses handle it with the same
   * override they use for system context menus.
   */
  private ItemPopupWindow.MenuItemListener menuItemListener = new ItemPopupWindow.MenuItemListener() {
    @Override
    public boolean onItemSelected(MenuItem item) {
      return BaseMenuFragment.this.onContextItemSelected(item);
    }
  };

  /**
   * Defaults are toolbar mode off and portrait orientation; the other constructors replace one or
   * both.
   */
  public BaseMenuFragment() {
    this.toolbarMode = false;
    this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
  }

  public BaseMenuFragment(boolean toolbarMode) {
    this.toolbarMode = toolbarMode;
    this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
  }

  public BaseMenuFragment(int orientation) {
    this.toolbarMode = false;
    this.requestedOrientation = orientation;
  }

  public BaseMenuFragment(int orientation, boolean toolbarMode) {
    this.requestedOrientation = orientation;
    this.toolbarMode = toolbarMode;
  }

  @Override
  public final void setToolbarHost(ChatTitleBar toolbarHost) {
    menuProvider = toolbarHost;
  }

  protected void setTitleRes(int resource) {
    setTitle(getString(resource));
  }

  /**
   * Uses 13 when toolbar mode is on and a subtitle is pending, otherwise 17, and stores the title
   * even without a host so setSubtitle can re-send it. Example: toolbarMode true and
   * pendingSubtitle "Online" give showTitle(title, 13); pendingSubtitle null gives 17.
   */
  protected final void setTitle(String title) {
    if (menuProvider != null) {
      if (toolbarMode && !TextUtils.isEmpty(pendingSubtitle)) {
        menuProvider.showTitle(title, 13);
      } else {
        menuProvider.showTitle(title, 17);
      }
    }
    currentTitle = title;
  }

  /**
   * Does nothing when there is no activity or it does not implement NavigationHost.
   */
  protected void notifyBack() {
    if (getActivity() instanceof NavigationHost) {
      ((NavigationHost) getActivity()).onBack();
    }
  }

  protected void showToastRes(int resource) {
    showToast(getString(resource));
  }

  /**
   * Any exception from making or showing the toast is printed and swallowed, so callers never see
   * it.
   */
  protected void showToast(String text) {
    try {
      Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void showView(View view) {
    view.setVisibility(View.VISIBLE);
  }

  protected void setViewVisible(View view, boolean visible) {
    if (visible) {
      showView(view);
    } else {
      hideView(view);
    }
  }

  protected void showViews(View... view) {
    for (View v : view) {
      showView(v);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Without this the framework would not call onCreateOptionsMenu for this fragment.
    setHasOptionsMenu(true);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The menu is cleared before addMenuItems and again after the host inflates, so the system
    // options menu always ends up empty.
    menu.clear();
    addMenuItems(menu, inflater);
    if (menuProvider != null) {
      menuProvider.inflateMenu(menu, inflater);
    }
    menu.clear();
  }

  /**
   * requireView throws IllegalStateException when no view exists; the cast to T is unchecked.
   */
  protected <T extends View> T findView(int resource) {
    return requireView().findViewById(resource);
  }

  /**
   * GONE rather than INVISIBLE, so the view also gives up its layout space.
   */
  protected void hideView(View view) {
    view.setVisibility(View.GONE);
  }

  protected void setViewHidden(View view, boolean hidden) {
    if (hidden) {
      hideView(view);
    } else {
      showView(view);
    }
  }

  protected void hideViews(View... view) {
    for (View v : view) {
      hideView(v);
    }
  }

  public void addMenuItems(Menu menu, MenuInflater inflater) {
  }

  @Override
  public void onStart() {
    super.onStart();
    // setSubtitle(null) does not re-send the title here, because currentTitle was just set to
    // null.
    setTitle(null);
    setSubtitle(null);

    Activity activity = getActivity();
    if (activity != null) {
      // Orientation is forced only when the tablet layout is inactive; otherwise the activity's
      // orientation is left unchanged here.
      if (!tabletLayout.isActive()) {
        activity.setRequestedOrientation(requestedOrientation);
      }
      pendingSubtitle = null;
    }
    refreshOptionsMenu();
  }

  protected void notifyRefresh() {
    if (getActivity() instanceof NavigationHost) {
      ((NavigationHost) getActivity()).onRefresh();
    }
  }

  /**
   * Uses 17 in toolbar mode and 13 otherwise, then re-sends a non-empty title so its argument
   * reflects the new subtitle. Example: toolbarMode true, title "Chat", setSubtitle("x") sends
   * showSubtitle("x", 17) and then showTitle("Chat", 13).
   */
  protected final void setSubtitle(String text) {
    if (menuProvider != null) {
      menuProvider.showSubtitle(text, toolbarMode ? 17 : 13);
    }
    pendingSubtitle = text;
    if (!TextUtils.isEmpty(currentTitle)) {
      setTitle(currentTitle);
    }
  }

  /**
   * Runs onCreateOptionsMenu on a throwaway PopupMenu's menu so addMenuItems and the host run
   * again; returns true whenever an activity exists, even if the fragment is not added and nothing
   * was rebuilt.
   */
  protected boolean refreshOptionsMenu() {
    Activity activity = getActivity();
    if (activity != null && isAdded()) {
      onCreateOptionsMenu(new PopupMenu(getActivity(), null).getMenu(), activity.getMenuInflater());
    }
    return activity != null;
  }
}
