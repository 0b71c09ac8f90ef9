package net.syronix.metatrader4.ui.indicators;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import unnamed.ComponentManager;
import unnamed.FragmentInjector;

import net.syronix.metatrader4.ui.common.ToolbarFragment;

/**
 * Hilt base for IndicatorParamsFragment: wraps the fragment context so injection resolves against
 * the fragment component, and injects once on attach. The parameters screen has no selection mode.
 */
abstract class ParamsBaseFragment extends ToolbarFragment {
  /**
   * Created once and then reused; getContext returns this wrapper and not the host context.
   */
  private ContextWrapper hiltContext;
  private boolean hiltContextReady;

  /**
   * Repeated onAttach calls inject only the first time.
   */
  private boolean injected = false;

  ParamsBaseFragment() {
    super();
  }

  ParamsBaseFragment(boolean compact) {
    super(compact);
  }

  ParamsBaseFragment(int orientation) {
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
          .injectIndicatorParamsFragment((IndicatorParamsFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  /** Leaves selection mode; this screen never enters it, so there is nothing to leave. */
  protected boolean exitSelectionMode() {
    // Always false, so callers treat back presses as not consumed by selection mode.
    return false;
  }

  /** Rebuilds the options menu. */
  protected boolean updateMenu() {
    return inflateOptionsMenu();
  }

  /** Adds the screen's items to a toolbar menu. */
  public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
    // This calls the ToolbarFragment version directly; calling this class's addMenuItems would
    // recurse through onCreateMenu.
    super.addMenuItems(menu, menuInflater);
  }

  /** The toolbar builds the screen's menu through onCreateMenu. */
  @Override
  public void addMenuItems(Menu menu, MenuInflater menuInflater) {
    // A subclass that overrides addMenuItems skips onCreateMenu and the toolbar's own items.
    onCreateMenu(menu, menuInflater);
  }
}
