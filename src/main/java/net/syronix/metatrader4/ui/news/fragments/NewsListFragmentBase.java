/*
 * Gives the news list fragment Hilt injection and a Hilt-aware context on top of
 * SelectionFragment. Attaching builds a context wrapper once from the base context and then runs
 * inject() a single time, which hands the instance to the component's injectNewsListFragment.
 * Afterwards, getContext() and onGetLayoutInflater() return FragmentComponentManager wrappers.
 */
package net.syronix.metatrader4.ui.news.fragments;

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

abstract class NewsListFragmentBase extends SelectionFragment {
  private ContextWrapper contextWrapper;
  private boolean contextFromHilt;

  /**
   * Acts only while the wrapper is null and never clears it, so the first wrapper and flag remain
   * in use.
   */
  private void initContext() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextFromHilt = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    ContextWrapper contextWrapper = this.contextWrapper;
    // Compares against the wrapper from before this attach, so only a repeated attach to a
    // different activity fails.
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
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
    // Null is returned only when the base context is missing and the recorded flag is false.
    if (super.getContext() == null && !contextFromHilt) {
      return null;
    }
    initContext();
    return contextWrapper;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflated views receive a wrapper around the parent inflater rather than its bare context.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  NewsListFragmentBase() {
    super();
  }

  NewsListFragmentBase(int contentLayoutId) {
    super(contentLayoutId);
  }

  NewsListFragmentBase(boolean addContentMargins) {
    super(addContentMargins);
  }

  private boolean injectionDone = false;
  @Override
  protected void inject() {
    // Reached from both onAttach overloads; the flag means injection runs once, and the cast
    // requires a NewsListFragment.
    if (injectionDone) {
      return;
    }
    injectionDone = true;
    ((FragmentInjector) ((ComponentManager)UnsafeCasts.unsafeCast(this)).generatedComponent()).injectNewsListFragment((NewsListFragment)UnsafeCasts.unsafeCast(this));

  }
}
