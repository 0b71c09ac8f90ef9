// Stand-in for androidx.activity.ComponentActivity (activity).
package androidx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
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
import androidx.savedstate.SavedStateRegistryOwner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An Activity with a Lifecycle, a ViewModelStore, a back-press dispatcher, context-available listeners and
 * activity-result launchers.
 */
public class ComponentActivity extends Activity implements LifecycleOwner, ViewModelStoreOwner,
        HasDefaultViewModelProviderFactory, SavedStateRegistryOwner {

    /**
     * Unlike the library, which picks each request code at random, this stub numbers launchers
     * upward from this value in the order they are registered.
     */
    private static final int FIRST_REQUEST_CODE = 0x10000;

    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private final List<OnContextAvailableListener> contextListeners = new ArrayList<>();
    private final Map<Integer, Pending<?>> pendingResults = new HashMap<>();
    private final OnBackPressedDispatcher backPressedDispatcher =
            new OnBackPressedDispatcher(ComponentActivity.super::onBackPressed);
    private Context availableContext;
    private ViewModelStore viewModelStore;
    private int nextRequestCode = FIRST_REQUEST_CODE;

    public ComponentActivity() {
    }

    public final void addOnContextAvailableListener(OnContextAvailableListener listener) {
        if (availableContext != null) {
            listener.onContextAvailable(availableContext);
        }
        contextListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        availableContext = this;
        for (OnContextAvailableListener listener : new ArrayList<>(contextListeners)) {
            listener.onContextAvailable(this);
        }
        super.onCreate(savedInstanceState);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        availableContext = null;
        if (viewModelStore != null && !isChangingConfigurations()) {
            viewModelStore.clear();
        }
        super.onDestroy();
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        if (getApplication() == null) {
            throw new IllegalStateException("Your activity is not yet attached to the Application instance. "
                    + "You can't request ViewModel before onCreate call.");
        }
        // Unlike the library, which passes the store on to the activity that replaces it after a
        // configuration change, this stub keeps the store only in this instance, so a recreated
        // activity starts with an empty one.
        if (viewModelStore == null) {
            viewModelStore = new ViewModelStore();
        }
        return viewModelStore;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The library's default here is a SavedStateViewModelFactory; this stub gives the plain
        // no-argument factory.
        return ViewModelProvider.NewInstanceFactory.getInstance();
    }

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return backPressedDispatcher;
    }

    @Override
    public void onBackPressed() {
        backPressedDispatcher.onBackPressed();
    }

    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract,
            ActivityResultCallback<O> callback) {
        // Unlike the library, registering after the activity has started does not throw here.
        final int requestCode = nextRequestCode++;
        pendingResults.put(requestCode, new Pending<>(contract, callback));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                ActivityResultContract.SynchronousResult<O> known =
                        contract.getSynchronousResult(ComponentActivity.this, input);
                if (known != null) {
                    callback.onActivityResult(known.getValue());
                    return;
                }
                Intent intent = contract.createIntent(ComponentActivity.this, input);
                if (RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    requestPermissions(intent.getStringArrayExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS),
                            requestCode);
                } else {
                    startActivityForResult(intent, requestCode);
                }
            }

            @Override
            public void unregister() {
                pendingResults.remove(requestCode);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Pending<?> pending = pendingResults.get(requestCode);
        // The stub calls back at once; the library holds a result that comes in while the activity
        // is stopped and delivers it on the next start.
        if (pending != null) {
            pending.deliver(resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Pending<?> pending = pendingResults.get(requestCode);
        if (pending != null) {
            Intent data = new Intent().putExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
                    .putExtra(RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
            pending.deliver(RESULT_OK, data);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private static final class Pending<O> {
        final ActivityResultContract<?, O> contract;
        final ActivityResultCallback<O> callback;

        Pending(ActivityResultContract<?, O> contract, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }
}
