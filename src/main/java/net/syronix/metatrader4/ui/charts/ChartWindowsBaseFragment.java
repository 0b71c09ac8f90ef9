/*
 * Gives the chart-windows list fragment a context wrapped by FragmentComponentManager and fills
 * its dependencies through the generated component. Both onAttach overloads build the wrapper
 * lazily in initContext and then call inject, which runs at most once per instance because of
 * componentInjected. getContext and onGetLayoutInflater hand out the wrapped context, so later
 * views and lookups go through it. The wrapper is made once and reused, so an attach to a
 * different activity is rejected.
 */
package net.syronix.metatrader4.ui.charts;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import net.syronix.metatrader4.ui.common.SelectionFragment;

import unnamed.ComponentManager;
import unnamed.FragmentInjector;

abstract class ChartWindowsBaseFragment extends SelectionFragment {
  /**
   * Cached once created; initContext never replaces it.
   */
  private ContextWrapper hiltContextWrapper;
  /**
   * Set in initContext from the FragmentGetContextFix flag; once true, getContext no longer
   * returns null just because the base context is null.
   */
  private boolean hiltContextReady;
  private boolean componentInjected = false;

  ChartWindowsBaseFragment() {
  }

  private void initContext() {
    if (this.hiltContextWrapper == null) {
      this.hiltContextWrapper =
          FragmentComponentManager.createContextWrapper(super.getContext(), this);
      this.hiltContextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public void onAttach(@NonNull Activity activity) {
    super.onAttach(activity);
    // The first attach passes because no wrapper exists yet; a later attach whose wrapper belongs
    // to another activity fails the check.
    Preconditions.checkState(
        hiltContextWrapper == null
            || FragmentComponentManager.findActivity(hiltContextWrapper) == activity,
        "onAttach called multiple times with different Context! "
            + "Hilt Fragments should not be retained.");
    initContext();
    inject();
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    initContext();
    inject();
  }

  @Override
  public Context getContext() {
    // Before the first attach the base context is null and the flag is still false, so this
    // returns null.
    if (super.getContext() == null && !hiltContextReady) {
      return null;
    }
    initContext();
    return hiltContextWrapper;
  }

  @NonNull
  @Override
  public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
    LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
    // Cloning keeps the framework inflater's settings while inflated views see the component-aware
    // wrapper.
    return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  @Override
  protected void inject() {
    // The guard matters because both onAttach overloads call inject, and one attach can reach here
    // twice. The casts need the runtime object to implement ComponentManager and be a
    // ChartWindowsFragment; otherwise they throw ClassCastException.
    if (!componentInjected) {
      componentInjected = true;
      ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent())
          .injectChartWindowsFragment((ChartWindowsFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  ChartWindowsBaseFragment(boolean listMode) {
    super(listMode);
  }

  ChartWindowsBaseFragment(int contentLayoutId) {
    super(contentLayoutId);
  }
}
