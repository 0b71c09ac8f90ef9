package net.syronix.channels;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import unnamed.Assertions;
import unnamed.ChatPropertiesListener;
import unnamed.ComponentManager;
import unnamed.HiltComponentLocator;
import unnamed.HiltContextCheck;

abstract class ChatPropertiesFragmentBase extends MenuFragmentBase {
  private ContextWrapper componentContext;
  private boolean contextReady;
  private boolean injected = false;

  private void ensureContextWrapper() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.Q(), this);
      contextReady = HiltContextCheck.check(super.Q());
    }
  }

  @Override
  protected void injectIfNeeded() {
    if (!injected) {
      injected = true;
      ((ChatPropertiesListener) ((ComponentManager) HiltComponentLocator.cast(this)).component()).onChatPropertiesReady((ChatPropertiesFragment) HiltComponentLocator.cast(this));
    }
  }

  @Override
  public void N0(Activity activity) {
    super.N0(activity);
    ContextWrapper wrapper = componentContext;
    Assertions.checkState(
      wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
      "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    injectIfNeeded();
  }

  @Override
  public void O0(Context context) {
    super.O0(context);
    ensureContextWrapper();
    injectIfNeeded();
  }

  @Override
  public Context Q() {
    if (super.Q() == null && !contextReady) {
      return null;
    } else {
      ensureContextWrapper();
      return componentContext;
    }
  }

  @Override
  public LayoutInflater a1(Bundle savedInstanceState) {
    LayoutInflater inflater = super.a1(savedInstanceState);
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
