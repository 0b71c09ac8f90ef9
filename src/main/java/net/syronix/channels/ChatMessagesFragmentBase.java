package net.syronix.channels;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import unnamed.Assertions;
import unnamed.ChatMessagesListener;
import unnamed.ComponentManager;
import unnamed.HiltComponentLocator;
import unnamed.HiltContextCheck;

abstract class ChatMessagesFragmentBase extends BaseMenuFragment {
  private ContextWrapper componentContext;
  private boolean contextReady;
  private boolean injected = false;

  ChatMessagesFragmentBase() {
  }

  private void ensureComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.Q(), this);
      contextReady = HiltContextCheck.check(super.Q());
    }
  }

  @Override
  public void N0(Activity activity) {
    super.N0(activity);
    ContextWrapper wrapper = componentContext;
    Assertions.checkState(
      wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
      "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureComponentContext();
    injectDependencies();
  }

  @Override
  public void O0(Context context) {
    super.O0(context);
    ensureComponentContext();
    injectDependencies();
  }

  @Override
  public Context Q() {
    if (super.Q() == null && !contextReady) {
      return null;
    } else {
      ensureComponentContext();
      return componentContext;
    }
  }

  @Override
  public LayoutInflater a1(Bundle savedInstanceState) {
    LayoutInflater inflater = super.a1(savedInstanceState);
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  protected void injectDependencies() {
    if (!injected) {
      injected = true;
      ((ChatMessagesListener) ((ComponentManager) HiltComponentLocator.cast(this)).component()).onChatMessagesReady((ChatMessagesFragment) HiltComponentLocator.cast(this));
    }
  }

  ChatMessagesFragmentBase(boolean toolbarMode) {
    super(toolbarMode);
  }

  ChatMessagesFragmentBase(int orientation) {
    super(orientation);
  }

  ChatMessagesFragmentBase(int orientation, boolean toolbarMode) {
    super(orientation, toolbarMode);
  }
}
