/*
 * Wraps the host context with FragmentComponentManager on attach, then injects the fragment, as a
 * MailFragment, through the component reached via ComponentManager. getContext and the layout
 * inflater both return the wrapped context, so lookups through them see that component. The
 * wrapper is built once, and injection runs once per instance.
 */
package net.syronix.metatrader4.ui.mail;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import net.syronix.metatrader4.ui.common.ToolbarFragment;

import unnamed.ComponentManager;
import unnamed.FragmentInjector;

abstract class BaseMailFragment extends ToolbarFragment {
  private ContextWrapper hiltContext;

  private boolean hiltReady;

  private boolean injected = false;

  BaseMailFragment() {
  }

  BaseMailFragment(int contentLayoutId) {
    super(contentLayoutId);
  }

  BaseMailFragment(int contentLayoutId, boolean clean_content) {
    super(contentLayoutId, clean_content);
  }

  BaseMailFragment(boolean clean_content) {
    super(clean_content);
  }

  /**
   * Runs only while no wrapper exists, so later attaches keep the first one; the flag read here
   * lets getContext return null before attach.
   */
  private void initContext() {
    if (hiltContext == null) {
      hiltContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      hiltReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = hiltContext;
    // Fails when a saved wrapper belongs to a different activity than the one now attaching.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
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
    if (super.getContext() == null && !hiltReady) {
      return null;
    }
    initContext();
    return hiltContext;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated here get a wrapped context, so they can reach the same component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  protected void inject() {
    // Both onAttach overloads call this; the flag stops a second injection.
    if (!injected) {
      injected = true;
      ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectMailFragment((MailFragment) UnsafeCasts.unsafeCast(this));
    }
  }
}
