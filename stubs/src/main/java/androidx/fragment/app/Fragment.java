// Stand-in for androidx.fragment.app.Fragment (fragment).
package androidx.fragment.app;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.savedstate.SavedStateRegistryOwner;

import java.util.HashMap;
import java.util.Map;

/** A part of an activity's screen with its own view and lifecycle, run by a FragmentManager. */
public class Fragment implements ComponentCallbacks, View.OnCreateContextMenuListener, LifecycleOwner,
        ViewModelStoreOwner, HasDefaultViewModelProviderFactory, SavedStateRegistryOwner {

    int state = FragmentManager.INITIALIZING;
    FragmentManager manager;
    FragmentActivity host;
    private FragmentManager childManager;
    private Bundle arguments;
    String tag;
    int fragmentId;
    int containerId;
    boolean added;
    boolean removing;
    boolean detached;
    boolean hasMenu;
    private boolean called;
    private View view;
    private ViewGroup container;
    private LayoutInflater layoutInflater;
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private ViewLifecycleOwner viewLifecycleOwner;
    private ViewModelStore viewModelStore;
    private final Map<Integer, Object[]> launchers = new HashMap<>();
    private int nextLauncherCode = 0x8000;

    public Fragment() {
    }

    public Fragment(int contentLayoutId) {
        this.contentLayoutId = contentLayoutId;
    }

    private int contentLayoutId;

    public static Fragment instantiate(Context context, String fname, Bundle args) {
        Fragment fragment = new FragmentFactory().instantiate(context.getClassLoader(), fname);
        if (args != null) {
            args.setClassLoader(fragment.getClass().getClassLoader());
            fragment.setArguments(args);
        }
        return fragment;
    }

    // ---- identity and host ----

    public void setArguments(Bundle args) {
        if (manager != null && manager.isStateSaved()) {
            throw new IllegalStateException("Fragment already added and state has been saved");
        }
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final int getId() {
        return fragmentId;
    }

    public final String getTag() {
        return tag;
    }

    public Context getContext() {
        return host;
    }

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public final FragmentActivity getActivity() {
        return host;
    }

    public final FragmentActivity requireActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }

    public final Object getHost() {
        return host;
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public final CharSequence getText(int resId) {
        return getResources().getText(resId);
    }

    public final FragmentManager getParentFragmentManager() {
        if (manager == null) {
            throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        }
        return manager;
    }

    public final FragmentManager getFragmentManager() {
        return manager;
    }

    public final FragmentManager getChildFragmentManager() {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " has not been attached yet.");
        }
        if (childManager == null) {
            childManager = new FragmentManager(host, this);
            childManager.dispatchState(Math.min(state, FragmentManager.RESUMED));
        }
        return childManager;
    }

    public final Fragment getParentFragment() {
        return manager != null ? manager.parent : null;
    }

    public final boolean isAdded() {
        return host != null && added;
    }

    /** True once detached with a FragmentTransaction detach, until attached again. */
    public final boolean isDetached() {
        return detached;
    }

    /** True once hidden with a FragmentTransaction hide, which this manager never does. */
    public final boolean isHidden() {
        return false;
    }

    public final boolean isVisible() {
        return isAdded() && view != null && view.getWindowToken() != null && view.getVisibility() == View.VISIBLE;
    }

    public View getView() {
        return view;
    }

    public final View requireView() {
        View v = getView();
        if (v == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or "
                    + "this was called before onCreateView().");
        }
        return v;
    }

    // ---- lifecycle owners ----

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public LifecycleOwner getViewLifecycleOwner() {
        if (viewLifecycleOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null "
                    + "i.e., before onCreateView() or after onDestroyView()");
        }
        return viewLifecycleOwner;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        if (manager == null) {
            throw new IllegalStateException("Can't access ViewModels from detached fragment");
        }
        if (viewModelStore == null) {
            viewModelStore = new ViewModelStore();
        }
        return viewModelStore;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The library's Fragment returns a SavedStateViewModelFactory built from its application
        // and arguments, but this stub always returns the plain NewInstanceFactory. So a ViewModel
        // that needs an Application or a SavedStateHandle can't be made through this default.
        return ViewModelProvider.NewInstanceFactory.getInstance();
    }

    // ---- callbacks ----

    public void onAttach(Context context) {
        called = true;
        Activity activity = host;
        if (activity != null) {
            called = false;
            onAttach(activity);
        }
    }

    @Deprecated
    public void onAttach(Activity activity) {
        called = true;
    }

    public void onCreate(Bundle savedInstanceState) {
        called = true;
    }

    /** The activity's inflater; a FragmentContainerView that it inflates adds its fragment as this one's child. */
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = host.getLayoutInflater().cloneInContext(host);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return FragmentContainerView.class.getName().equals(name)
                        ? new FragmentContainerView(context, attrs, getChildFragmentManager()) : null;
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        });
        return inflater;
    }

    public final LayoutInflater getLayoutInflater() {
        if (layoutInflater == null) {
            layoutInflater = onGetLayoutInflater(null);
        }
        return layoutInflater;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentLayoutId != 0) {
            return inflater.inflate(contentLayoutId, container, false);
        }
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Deprecated
    public void onActivityCreated(Bundle savedInstanceState) {
        called = true;
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
        called = true;
    }

    public void onStart() {
        called = true;
    }

    public void onResume() {
        called = true;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
        called = true;
    }

    public void onStop() {
        called = true;
    }

    public void onDestroyView() {
        called = true;
    }

    public void onDestroy() {
        called = true;
    }

    public void onDetach() {
        called = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        called = true;
    }

    @Override
    public void onLowMemory() {
        called = true;
    }

    // ---- menus ----

    public void setHasOptionsMenu(boolean hasMenu) {
        if (this.hasMenu != hasMenu) {
            this.hasMenu = hasMenu;
            if (isAdded() && manager != null) {
                manager.invalidateMenu();
            }
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        requireActivity().onCreateContextMenu(menu, v, menuInfo);
    }

    public void registerForContextMenu(View view) {
        view.setOnCreateContextMenuListener(this);
    }

    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    // ---- activities and results ----

    public void startActivity(Intent intent) {
        startActivity(intent, null);
    }

    public void startActivity(Intent intent, Bundle options) {
        requireActivity().startActivity(intent, options);
    }

    @Deprecated
    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode, null);
    }

    @Deprecated
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        requireActivity().startActivityFromFragment(this, intent, requestCode, options);
    }

    @Deprecated
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Deprecated
    public final void requestPermissions(String[] permissions, int requestCode) {
        requireActivity().requestPermissionsFromFragment(this, permissions, requestCode);
    }

    @Deprecated
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public boolean shouldShowRequestPermissionRationale(String permission) {
        return host != null && host.shouldShowRequestPermissionRationale(permission);
    }

    /** May be called before the fragment is attached (as a field initializer); launched once it is. */
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract,
            ActivityResultCallback<O> callback) {
        // The library registers with the activity's ActivityResultRegistry and throws if this is
        // called once the fragment is past CREATED. This stub has no such check: it keeps the
        // contract and callback in its own map, and launch goes through the activity's fragment
        // request codes. The result comes back through dispatchActivityResult or
        // dispatchPermissionsResult.
        final int code = nextLauncherCode++;
        launchers.put(code, new Object[] {contract, callback});
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                ActivityResultContract.SynchronousResult<O> known = contract.getSynchronousResult(requireContext(), input);
                if (known != null) {
                    callback.onActivityResult(known.getValue());
                    return;
                }
                Intent intent = contract.createIntent(requireContext(), input);
                if (RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    requireActivity().requestPermissionsFromFragment(Fragment.this,
                            intent.getStringArrayExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS), code);
                } else {
                    requireActivity().startActivityFromFragment(Fragment.this, intent, code, null);
                }
            }

            @Override
            public void unregister() {
                launchers.remove(code);
            }
        };
    }

    void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (!deliverToLauncher(requestCode, resultCode, data)) {
            onActivityResult(requestCode, resultCode, data);
        }
    }

    void dispatchPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intent data = new Intent().putExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
                .putExtra(RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
        if (!deliverToLauncher(requestCode, Activity.RESULT_OK, data)) {
            onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @SuppressWarnings("unchecked")
    private boolean deliverToLauncher(int code, int resultCode, Intent data) {
        Object[] launcher = launchers.get(code);
        if (launcher == null) {
            return false;
        }
        ActivityResultContract<Object, Object> contract = (ActivityResultContract<Object, Object>) launcher[0];
        ((ActivityResultCallback<Object>) launcher[1]).onActivityResult(contract.parseResult(resultCode, data));
        return true;
    }

    // ---- driven by the FragmentManager ----

    void performAttach(FragmentActivity activity, FragmentManager fragmentManager) {
        host = activity;
        manager = fragmentManager;
        called = false;
        onAttach((Context) activity);
        if (!called) {
            // For a missing super call the library throws SuperNotCalledException. This stub
            // throws IllegalStateException here and in each perform method below.
            throw new IllegalStateException("Fragment " + this + " did not call through to super.onAttach()");
        }
        state = FragmentManager.ATTACHED;
        if (childManager != null) {
            childManager.dispatchState(FragmentManager.ATTACHED);
        }
    }

    void performCreate() {
        called = false;
        // The saved state is always null here, and likewise for onCreateView, onViewCreated and
        // onViewStateRestored below. The library passes the restored Bundle there when the
        // fragment is re-created.
        onCreate(null);
        if (!called) {
            throw new IllegalStateException("Fragment " + this + " did not call through to super.onCreate()");
        }
        state = FragmentManager.CREATED;
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        if (childManager != null) {
            childManager.dispatchState(FragmentManager.CREATED);
        }
    }

    void performCreateView(ViewGroup parentView) {
        container = parentView;
        layoutInflater = onGetLayoutInflater(null);
        viewLifecycleOwner = new ViewLifecycleOwner();
        view = onCreateView(layoutInflater, parentView, null);
        if (view != null) {
            viewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            ViewTreeLifecycleOwner.set(view, viewLifecycleOwner);
            if (parentView != null && view.getParent() == null) {
                parentView.addView(view);
            }
            onViewCreated(view, null);
        } else {
            viewLifecycleOwner = null;
        }
        onViewReady(view);
        // The library also verifies the super calls of onActivityCreated and onViewStateRestored.
        // This stub resets called but never checks it after either one, so an override that skips
        // super is not reported.
        called = false;
        onActivityCreated(null);
        onViewStateRestored(null);
        state = FragmentManager.VIEW_CREATED;
        if (childManager != null) {
            childManager.dispatchState(FragmentManager.VIEW_CREATED);
        }
    }

    /** Called once the view (maybe null) is made and onViewCreated has run. */
    void onViewReady(View createdView) {
    }

    void performStart() {
        called = false;
        onStart();
        if (!called) {
            throw new IllegalStateException("Fragment " + this + " did not call through to super.onStart()");
        }
        state = FragmentManager.STARTED;
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        if (viewLifecycleOwner != null) {
            viewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
        if (childManager != null) {
            childManager.dispatchState(FragmentManager.STARTED);
        }
    }

    void performResume() {
        called = false;
        onResume();
        if (!called) {
            throw new IllegalStateException("Fragment " + this + " did not call through to super.onResume()");
        }
        state = FragmentManager.RESUMED;
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        if (viewLifecycleOwner != null) {
            viewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        }
        if (childManager != null) {
            childManager.dispatchState(FragmentManager.RESUMED);
        }
    }

    void performPause() {
        if (childManager != null) {
            childManager.dispatchState(FragmentManager.STARTED);
        }
        if (viewLifecycleOwner != null) {
            viewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        }
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        state = FragmentManager.STARTED;
        called = false;
        onPause();
        if (!called) {
            throw new IllegalStateException("Fragment " + this + " did not call through to super.onPause()");
        }
    }

    void performStop() {
        if (childManager != null) {
            childManager.dispatchState(FragmentManager.VIEW_CREATED);
        }
        if (viewLifecycleOwner != null) {
            viewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        state = FragmentManager.VIEW_CREATED;
        called = false;
        onStop();
        if (!called) {
            throw new IllegalStateException("Fragment " + this + " did not call through to super.onStop()");
        }
    }

    void performDestroyView() {
        if (childManager != null) {
            childManager.dispatchState(FragmentManager.CREATED);
        }
        if (viewLifecycleOwner != null) {
            viewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }
        state = FragmentManager.CREATED;
        called = false;
        onDestroyView();
        if (!called) {
            throw new IllegalStateException("Fragment " + this + " did not call through to super.onDestroyView()");
        }
        if (container != null && view != null) {
            container.removeView(view);
        }
        container = null;
        view = null;
        viewLifecycleOwner = null;
    }

    void performDestroy() {
        if (childManager != null) {
            childManager.dispatchDestroy();
        }
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        state = FragmentManager.ATTACHED;
        called = false;
        onDestroy();
        if (!called) {
            throw new IllegalStateException("Fragment " + this + " did not call through to super.onDestroy()");
        }
        if (viewModelStore != null && !host.isChangingConfigurations()) {
            viewModelStore.clear();
            viewModelStore = null;
        }
    }

    void performDetach() {
        state = FragmentManager.INITIALIZING;
        called = false;
        onDetach();
        if (!called) {
            throw new IllegalStateException("Fragment " + this + " did not call through to super.onDetach()");
        }
        childManager = null;
        layoutInflater = null;
        host = null;
    }

    boolean performCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean show = false;
        if (hasMenu) {
            show = true;
            onCreateOptionsMenu(menu, inflater);
        }
        if (childManager != null) {
            show |= childManager.dispatchCreateOptionsMenu(menu, inflater);
        }
        return show;
    }

    boolean performPrepareOptionsMenu(Menu menu) {
        boolean show = false;
        if (hasMenu) {
            show = true;
            onPrepareOptionsMenu(menu);
        }
        if (childManager != null) {
            show |= childManager.dispatchPrepareOptionsMenu(menu);
        }
        return show;
    }

    boolean performOptionsItemSelected(MenuItem item) {
        if (hasMenu && onOptionsItemSelected(item)) {
            return true;
        }
        return childManager != null && childManager.dispatchOptionsItemSelected(item);
    }

    boolean performContextItemSelected(MenuItem item) {
        if (onContextItemSelected(item)) {
            return true;
        }
        return childManager != null && childManager.dispatchContextItemSelected(item);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this))
                + (fragmentId != 0 ? " id=0x" + Integer.toHexString(fragmentId) : "")
                + (tag != null ? " tag=" + tag : "") + "}";
    }

    public static class InstantiationException extends RuntimeException {
        public InstantiationException(String msg, Exception cause) {
            super(msg, cause);
        }
    }

    private static final class ViewLifecycleOwner implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }
}
