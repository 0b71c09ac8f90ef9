/*
 * Prepares the compose-mail fragment for injection. Attaching wraps the host context through
 * FragmentComponentManager, then the component obtained from ComponentManager injects this
 * instance as a SendMailFragment. getContext and onGetLayoutInflater both expose that wrapper,
 * which is built once, and injection is guarded so it happens only once.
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

abstract class BaseSendMailFragment extends ToolbarFragment {
  private ContextWrapper hiltContext;

  private boolean hiltReady;

  private boolean injected = false;

  BaseSendMailFragment() {
  }

  BaseSendMailFragment(int contentLayoutId) {
    super(contentLayoutId);
  }

  BaseSendMailFragment(int contentLayoutId, boolean clean_content) {
    super(contentLayoutId, clean_content);
  }

  BaseSendMailFragment(boolean clean_content) {
    super(clean_content);
  }

  /**
   * The wrapper is kept from the first call; later calls leave it and the flag untouched even if
   * super.getContext() changes.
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
    // Only the Activity overload checks that a reattach uses the activity the existing wrapper was
    // made for.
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
    // With no host context yet and the flag off, returns null instead of wrapping null.
    if (super.getContext() == null && !hiltReady) {
      return null;
    }
    initContext();
    return hiltContext;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Clones the inflater so layouts inflated by this fragment see the wrapped context.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  protected void inject() {
    // Setting the flag first makes repeat calls from either onAttach a no-op.
    if (!injected) {
      injected = true;
      ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectSendMailFragment((SendMailFragment) UnsafeCasts.unsafeCast(this));
    }
  }
}
