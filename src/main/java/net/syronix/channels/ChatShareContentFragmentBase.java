/*
 * Hilt-side base for ChatShareContentFragment on top of BaseMenuFragment, so it keeps the title,
 * menu and orientation behaviour while adding component injection. Attaching builds one
 * ContextWrapper around the host context, checks that any re-attach targets the same activity, and
 * injects once; getContext and the layout inflater then expose that wrapper.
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

abstract class ChatShareContentFragmentBase extends BaseMenuFragment {
  private ContextWrapper componentContext;
  private boolean contextReady;
  private boolean injected = false;

  /**
   * Keeps BaseMenuFragment's defaults of portrait orientation and toolbar mode off.
   */
  ChatShareContentFragmentBase() {
  }

  private void ensureComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    Preconditions.checkState(
      wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
      "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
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
    // Null only when unattached and contextReady is false; in every other case the lazily created
    // wrapper is returned.
    if (super.getContext() == null && !contextReady) {
      return null;
    } else {
      ensureComponentContext();
      return componentContext;
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  protected void injectDependencies() {
    if (!injected) {
      // The flag is set before injecting, so a second onAttach in the same attach skips injection,
      // and a later call skips it even if the first injection threw.
      injected = true;
      ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectChatShareContentFragment((ChatShareContentFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  /**
   * These constructors only forward toolbar mode and orientation to BaseMenuFragment.
   */
  ChatShareContentFragmentBase(boolean toolbarMode) {
    super(toolbarMode);
  }

  ChatShareContentFragmentBase(int orientation) {
    super(orientation);
  }

  ChatShareContentFragmentBase(int orientation, boolean toolbarMode) {
    super(orientation, toolbarMode);
  }
}
