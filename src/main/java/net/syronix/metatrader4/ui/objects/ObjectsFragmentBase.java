/*
 * Provides a Hilt-style base for ObjectsFragment. When the fragment attaches, the host context is
 * wrapped in a component-aware ContextWrapper, and the fragment is then injected once through the
 * generated FragmentInjector. Both getContext and onGetLayoutInflater return wrapped contexts, so
 * inflated views resolve against the fragment's component. The wrapper is created lazily and kept
 * for good, and the injected flag makes later attaches skip injection.
 */
package net.syronix.metatrader4.ui.objects;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import unnamed.ComponentManager;
import unnamed.FragmentInjector;

import net.syronix.metatrader4.ui.common.SelectionFragment;

abstract class ObjectsFragmentBase extends SelectionFragment {
  private ContextWrapper hiltContext;
  private boolean hiltContextReady;

  private boolean injected = false;

  ObjectsFragmentBase() {
    super();
  }

  ObjectsFragmentBase(boolean useBroadcast) {
    super(useBroadcast);
  }

  ObjectsFragmentBase(int contentLayoutId) {
    super(contentLayoutId);
  }

  /**
   * Creates the wrapper only once; the flag is taken from the same base context and says whether
   * the library's getContext fix is disabled.
   */
  private void initContext() {
    if (hiltContext == null) {
      hiltContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      hiltContextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = hiltContext;
    // Fails fast if an earlier attach built the wrapper for another activity, because the wrapper
    // is never replaced.
    Preconditions.checkState(
        wrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrapper) == activity,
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
    // While detached with the fix enabled, this returns null rather than creating a wrapper around
    // a missing base context.
    if (super.getContext() == null && !hiltContextReady) {
      return null;
    }

    initContext();
    return hiltContext;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(
        dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  protected void inject() {
    if (!injected) {
      injected = true;
      FragmentInjector injector = ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent());
      ObjectsFragment fragment = (ObjectsFragment) UnsafeCasts.unsafeCast(this);
      injector.injectObjectsFragment(fragment);
    }
  }
}
