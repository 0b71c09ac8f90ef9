/*
 * Gives ChartsFragment a component-aware context from FragmentComponentManager and fills its
 * dependencies through the generated component. initContext creates the wrapper the first time
 * either onAttach overload or getContext needs it and keeps it afterwards. inject then runs at
 * most once because of componentInjected. getContext and onGetLayoutInflater return the wrapped
 * context, so inflated views and later lookups use it. The constructors only pass their arguments
 * to ToolbarFragment.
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

import net.syronix.metatrader4.ui.common.ToolbarFragment;

import unnamed.ComponentManager;
import unnamed.FragmentInjector;

abstract class ChartsBaseFragment extends ToolbarFragment {
  private ContextWrapper hiltContextWrapper;
  /**
   * Set from FragmentGetContextFix in initContext; when true, getContext goes on to build and
   * return the wrapper even without a base context.
   */
  private boolean hiltContextReady;
  private boolean componentInjected = false;

  ChartsBaseFragment() {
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
    // The first attach passes because no wrapper exists yet; a later attach to another activity
    // fails the check.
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
    // Returns null before the first attach, when there is neither a base context nor the flag.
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
    // Views inflated through this clone see the wrapper rather than the plain host context.
    return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  @Override
  protected void inject() {
    // The guard stops a second injection when one attach runs both onAttach overloads. The casts
    // need the runtime object to implement ComponentManager and be a ChartsFragment, or they throw
    // ClassCastException.
    if (!componentInjected) {
      componentInjected = true;
      ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent())
          .injectChartsFragment((ChartsFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  ChartsBaseFragment(boolean appBarFooterLayout) {
    super(appBarFooterLayout);
  }

  ChartsBaseFragment(int contentLayoutId) {
    super(contentLayoutId);
  }

  ChartsBaseFragment(int contentLayoutId, boolean appBarFooterLayout) {
    super(contentLayoutId, appBarFooterLayout);
  }
}
