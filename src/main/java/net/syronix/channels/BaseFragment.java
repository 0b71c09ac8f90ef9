package net.syronix.channels;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import net.syronix.common.ui.BaseActivity;
import net.syronix.common.ui.Toolbar;

import unnamed.ComponentManager;
import unnamed.FragmentInjector;

/**
 * Root of the chat screens and dialogs built on MenuFragmentBase (chat login, chat properties,
 * language list). A dialog fragment that shows as a page when the navigator puts it in a
 * container. It owns the Hilt component manager and, on attach, injects the MenuFragmentBase
 * fields; the per-screen Hilt bases override injectIfNeeded or injectMembers with their own
 * injection.
 */
public abstract class BaseFragment extends DialogFragment implements ComponentManager {

  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

  /**
   * Set before the inject call, so a second onAttach overload or a re-entrant call never injects
   * twice.
   */
  private boolean injected = false;

  public BaseFragment() {
    super();
  }

  public BaseFragment(int contentLayoutId) {
    super(contentLayoutId);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The platform may call both onAttach overloads; the injected flag keeps injection to a single
    // pass.
    injectMembers();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    injectMembers();
  }

  /** Injects this fragment's fields; the Hilt bases that name it inject their own screen. */
  protected void injectMembers() {
    injectIfNeeded();
  }

  /** Injects the MenuFragmentBase fields, once. */
  protected void injectIfNeeded() {
    if (!injected) {
      injected = true;
      ((FragmentInjector) generatedComponent()).injectChatBaseDialog((MenuFragmentBase) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  public final FragmentComponentManager getComponentManager() {
    // Double-checked creation: the volatile field plus the lock build only one manager, even under
    // concurrent calls.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the default factory so view models created through this fragment can be Hilt-injected.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  /** The host activity's toolbar, or null when the host has none. */
  protected Toolbar getToolbar() {
    FragmentActivity activity = getActivity();
    // A host that is not a BaseActivity, or no host while detached, yields null, so callers must
    // check.
    if (activity instanceof BaseActivity) {
      return ((BaseActivity) activity).getToolbar();
    }
    return null;
  }

  /** Whether the screen keeps its search field; the base screens have none. */
  protected boolean isSearchVisible() {
    return false;
  }
}
