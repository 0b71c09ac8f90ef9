/*
 * Provides a Hilt-style base for ObjectLevelsFragment. On attach it wraps the host context in a
 * component-aware ContextWrapper and then injects the fragment once through the generated
 * FragmentInjector. getContext and the layout inflater both hand out wrapped contexts, so lookups
 * made from the fragment's views reach the same component. The wrapper is built lazily and kept
 * for the fragment's lifetime, and the injected flag stops repeated attaches from injecting twice.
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

abstract class ObjectLevelsFragmentBase extends SelectionFragment {
  private ContextWrapper hiltContext;
  private boolean hiltContextReady;

  private boolean injected = false;

  ObjectLevelsFragmentBase() {
    super();
  }

  ObjectLevelsFragmentBase(boolean useBroadcast) {
    super(useBroadcast);
  }

  ObjectLevelsFragmentBase(int contentLayoutId) {
    super(contentLayoutId);
  }

  /**
   * Builds the wrapper only on the first call and keeps it afterwards; the flag records whether
   * the library's getContext fix is disabled for this context.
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
    // A second attach to a different activity is rejected, because the existing wrapper is never
    // rebuilt for the new host.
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
    // Before attach, with the fix enabled, this reports no context, as a plain detached fragment
    // would, instead of building a wrapper.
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
      ObjectLevelsFragment fragment = (ObjectLevelsFragment) UnsafeCasts.unsafeCast(this);
      injector.injectObjectLevelsFragment(fragment);
    }
  }
}
