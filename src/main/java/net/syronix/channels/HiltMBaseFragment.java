/*
 * Adds Hilt injection to the chat message list fragment, layered on BaseSelectionFragment.
 * Attaching builds one Hilt context wrapper for the host. It then injects the instance, cast as a
 * ChatMessageListFragment, through the component its ComponentManager exposes. getContext and
 * onGetLayoutInflater return that wrapper, so views and lookups resolve through it.
 */
package net.syronix.channels;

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

abstract class HiltMBaseFragment extends BaseSelectionFragment {

  private ContextWrapper componentContext9;

  private boolean hasHiltContext4;

  private void ensureComponentContext() {
    if (componentContext9 == null) {
      componentContext9 = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      hasHiltContext4 = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext9;
    // Throws if the fragment is re-attached to an activity other than the one the existing wrapper
    // was built for.
    Preconditions.checkState(
        wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
            + " retained.");
    ensureComponentContext();
    injectDependencies();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
    injectDependencies();
  }

  @Override
  public Context getContext() {
    // With no host and the fix flag off, this returns null as a plain detached fragment would. If
    // the flag recorded on first attach is on, the old wrapper is still returned.
    if (super.getContext() == null && !hasHiltContext4) {
      return null;
    }
    ensureComponentContext();
    return componentContext9;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
    return localInflater.cloneInContext(FragmentComponentManager.createContextWrapper(localInflater, this));
  }

  private boolean injected11 = false;
  @Override
  protected void injectDependencies() {
    // Keeps injection to once per instance even when both onAttach overloads fire.
    if (!injected11) {
      injected11 = true;
      ((FragmentInjector)((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectChatMessageListFragment((ChatMessageListFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  HiltMBaseFragment() {
    super();
  }

  HiltMBaseFragment(int contentLayoutId) {
    super(contentLayoutId);
  }

  HiltMBaseFragment(boolean showNetworkStatus) {
    super(showNetworkStatus);
  }}
