/*
 * Gives the mail list's selection fragment its dependencies. Each attach wraps the host context
 * via FragmentComponentManager and injects the instance, cast to MailListFragment, through the
 * component from ComponentManager. getContext and the layout inflater reuse the same wrapper, and
 * a flag limits injection to one pass per instance.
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

import net.syronix.metatrader4.ui.common.SelectionFragment;

import unnamed.ComponentManager;
import unnamed.FragmentInjector;

abstract class BaseMailListFragment extends SelectionFragment {
  private ContextWrapper hiltContext;

  private boolean hiltReady;

  private boolean injected = false;

  BaseMailListFragment() {
  }

  BaseMailListFragment(int contentLayoutId) {
    super(contentLayoutId);
  }

  BaseMailListFragment(boolean clean_content) {
    super(clean_content);
  }

  /**
   * Creates the wrapper once; the flag set beside it decides whether getContext returns null while
   * no host context exists.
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
    // A retained instance reattached to a new activity would keep a wrapper for the old one, so
    // that case fails here.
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
    // Inflated views receive the wrapped context rather than the plain one.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  protected void inject() {
    // Guards against a second injection when both attach overloads run.
    if (!injected) {
      injected = true;
      ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectMailListFragment((MailListFragment) UnsafeCasts.unsafeCast(this));
    }
  }
}
