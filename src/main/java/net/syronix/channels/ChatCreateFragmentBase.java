/*
 * Adds Hilt injection to the chat-creation fragment, on top of BaseMenuFragment. Attaching creates
 * a single Hilt context wrapper for the host and then injects the instance once, cast as a
 * ChatCreateFragment, through the component reached via ComponentManager. The same wrapper is
 * returned by getContext and is installed in a cloned layout inflater. This lets inflated views
 * resolve Hilt dependencies from the fragment's component.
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

abstract class ChatCreateFragmentBase extends BaseMenuFragment {

  private ContextWrapper componentContext3;

  private boolean hasHiltContext3;

  /**
   * Lazy and one-shot. It also records, from the host context, whether Hilt's getContext fix is
   * disabled; getContext reads that flag.
   */
  private void ensureComponentContext() {
    if (componentContext3 == null) {
      componentContext3 = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      hasHiltContext3 = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext3;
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
    // When detached with the flag off, this returns null as a plain fragment would. When the flag
    // is on, the old wrapper keeps being returned after detach.
    if (super.getContext() == null && !hasHiltContext3) {
      return null;
    }
    ensureComponentContext();
    return componentContext3;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
    return localInflater.cloneInContext(FragmentComponentManager.createContextWrapper(localInflater, this));
  }

  /**
   * Guards injection to once per instance, since both onAttach overloads call injectDependencies.
   */
  private boolean injected3 = false;
  @Override
  protected void injectDependencies() {
    if (!injected3) {
      injected3 = true;
      ((FragmentInjector)((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectChatCreateFragment((ChatCreateFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  ChatCreateFragmentBase() {
    super();
  }

  ChatCreateFragmentBase(int contentLayoutId) {
    super(contentLayoutId);
  }

  ChatCreateFragmentBase(boolean showNetworkStatus) {
    super(showNetworkStatus);
  }

  ChatCreateFragmentBase(int contentLayoutId, boolean showNetworkStatus) {
    super(contentLayoutId, showNetworkStatus);
  }
}
