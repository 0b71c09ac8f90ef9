package net.syronix.metatrader4.ui.indicators;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;

import java.util.Set;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import unnamed.ComponentManager;
import unnamed.FragmentInjector;

import net.syronix.metatrader4.ui.common.SelectionFragment;

/**
 * Hilt base for IndicatorLevelsFragment: wraps the fragment context so injection resolves against
 * the fragment component, injects once on attach, and gives the selection mode of SelectionFragment
 * under the names the levels screen uses.
 */
abstract class SelectionBaseFragment extends SelectionFragment {
  /**
   * Created once and then reused; getContext returns this wrapper and not the host context.
   */
  private ContextWrapper hiltContext;
  private boolean hiltContextReady;

  /**
   * Repeated onAttach calls inject only the first time.
   */
  private boolean injected = false;

  /** The selected row indices; the same set as selectedIds. */
  protected final Set<Long> selection = selectedIds;

  SelectionBaseFragment() {
    super();
  }

  SelectionBaseFragment(boolean compact) {
    super(compact);
  }

  SelectionBaseFragment(int orientation) {
    super(orientation);
  }

  private void initContext() {
    if (hiltContext == null) {
      hiltContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // When this flag is set, getContext keeps returning the wrapper after detach and does not
      // return null.
      hiltContextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = hiltContext;
    // A second attach must be to the same activity, because the wrapper holds the first one.
    Preconditions.checkState(
        wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initContext();
    inject();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initContext();
    inject();
  }

  @Override
  public Context getContext() {
    // Once detached, the fragment reports no context unless the fix flag is disabled.
    if (super.getContext() == null && !hiltContextReady) {
      return null;
    }
    initContext();
    return hiltContext;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // The inflater is cloned so that views inflated by this fragment resolve against the fragment
    // component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  protected void inject() {
    if (!injected) {
      // The flag is set before injecting, so a nested attach cannot inject twice.
      injected = true;
      ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent())
          .injectIndicatorLevelsFragment((IndicatorLevelsFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  /** True while the rows show their check boxes. */
  protected boolean isSelectionMode() {
    return isSelectionEnabled();
  }

  /** Leaves selection mode; true when it was on. */
  protected boolean exitSelectionMode() {
    return setSelectionMode(false);
  }

  /** Rebuilds the options menu. */
  protected boolean updateMenu() {
    return inflateOptionsMenu();
  }

  /** Adds the selection items (delete) to a toolbar menu; subclasses add theirs first. */
  public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
    // This calls the SelectionFragment version directly; calling this class's addMenuItems would
    // recurse through onCreateMenu.
    super.addMenuItems(menu, menuInflater);
  }

  /** The toolbar builds the screen's menu through onCreateMenu. */
  @Override
  public void addMenuItems(Menu menu, MenuInflater menuInflater) {
    // A subclass that overrides addMenuItems skips onCreateMenu and the selection items.
    onCreateMenu(menu, menuInflater);
  }

  /**
   * Answers SelectionFragment's isAllSelected for the levels screen.
   */
  protected abstract boolean areAllSelected();

  /** Selects every row, or none when all are selected. */
  protected abstract void toggleSelectAll();

  @Override
  protected boolean isAllSelected() {
    // Bridge from SelectionFragment's name to the levels screen's name; it holds no logic of its
    // own.
    return areAllSelected();
  }

  @Override
  protected void selectAll() {
    // Bridge for select-all; toggleSelectAll also clears the selection when everything is already
    // selected.
    toggleSelectAll();
  }
}
