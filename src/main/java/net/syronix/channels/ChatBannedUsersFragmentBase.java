/*
 * Adds Hilt injection to the banned-users chat fragment, on top of BaseMenuFragment. On attach it
 * builds one Hilt context wrapper around the host context. It then injects the instance once,
 * through the component that the instance exposes as a ComponentManager. getContext and the layout
 * inflater hand out that wrapper, so views and lookups made from the fragment resolve through
 * Hilt. The cast in the injection step means the concrete instance must be a
 * ChatBannedUsersFragment.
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

abstract class ChatBannedUsersFragmentBase extends BaseMenuFragment {

  private ContextWrapper componentContext2;

  private boolean hasHiltContext2;

  /**
   * Builds the wrapper only on the first call and keeps it after that; onAttach(Activity) compares
   * later attaches against this first wrapper.
   */
  private void ensureComponentContext() {
    if (componentContext2 == null) {
      componentContext2 = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      hasHiltContext2 = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext2;
    // A repeat attach must come from the same activity the existing wrapper was built for, or
    // checkState throws.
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
    if (super.getContext() == null && !hasHiltContext2) {
      return null;
    }
    ensureComponentContext();
    return componentContext2;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
    return localInflater.cloneInContext(FragmentComponentManager.createContextWrapper(localInflater, this));
  }

  /**
   * Set before injecting, so a second onAttach overload running for the same attach skips
   * injection instead of injecting twice.
   */
  private boolean injected2 = false;
  @Override
  protected void injectDependencies() {
    if (!injected2) {
      injected2 = true;
      ((FragmentInjector)((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectChatBannedUsersFragment((ChatBannedUsersFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  ChatBannedUsersFragmentBase() {
    super();
  }

  ChatBannedUsersFragmentBase(int contentLayoutId) {
    super(contentLayoutId);
  }

  ChatBannedUsersFragmentBase(boolean showNetworkStatus) {
    super(showNetworkStatus);
  }

  ChatBannedUsersFragmentBase(int contentLayoutId, boolean showNetworkStatus) {
    super(contentLayoutId, showNetworkStatus);
  }
}
