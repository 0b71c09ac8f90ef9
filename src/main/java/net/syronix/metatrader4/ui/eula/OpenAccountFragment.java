/*
 * Shows a non-cancellable dialog for opening an account, with the company's name, site and
 * description. The view model is built lazily from three suppliers that share one lazily resolved
 * owner. As in the other dialogs, onAttach wraps the context once and injects the router, and the
 * inflater is re-created over that context. onViewCreated fills in a placeholder description and
 * wires the cancel, site and submit listeners. It then starts a coroutine, tied to a lifecycle
 * scope, that loads the company information.
 */
package net.syronix.metatrader4.ui.eula;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;

import net.syronix.metatrader4.R;

import unnamed.CoroutineLauncher;
import unnamed.ContextUtils;
import unnamed.ComponentManager;
import unnamed.FragmentComponent;
import unnamed.KClass;
import unnamed.KotlinIntrinsics;
import unnamed.Lazy;
import unnamed.LazyThreadSafetyMode;
import unnamed.LazyUtils;
import unnamed.LifecycleScopeHolder;
import unnamed.LoadCompanyInfoTask;
import unnamed.OpenAccountClickListener;
import unnamed.OpenAccountDialog;
import unnamed.OpenAccountEntryPoint;
import unnamed.OpenAccountViewModel;
import unnamed.OwnerSupplier;
import unnamed.Reflection;
import unnamed.Router;
import unnamed.ViewModelLazy;
import unnamed.ViewModelProviderLambda;
import unnamed.ViewModelStoreSupplier;

public final class OpenAccountFragment extends DialogFragment implements ComponentManager {
    public final Object componentLock;
    public boolean contextInjected;
    public boolean fragmentInjected;
    /**
     * Resolved on the first getValue; the store, extras and factory suppliers all read the same
     * owner lazy.
     */
    public final ViewModelLazy viewModel$delegate;
    public ViewFlipper viewFlipper;
    public TextView descriptionView;
    public TextView companyNameView;
    public TextView companySiteView;
    public View submitButton;
    public ContextWrapper contextWrapper;
    public volatile FragmentComponentManager componentManager;
    public Router router;

    public OpenAccountFragment() {
        this.componentLock = new Object();
        this.contextInjected = false;
        this.fragmentInjected = false;
        OwnerSupplier fragmentSupplier = new OwnerSupplier(this, (byte) 7);
        OwnerSupplier ownerSupplier = new OwnerSupplier(fragmentSupplier, (byte) 8);
        // With no thread-safety mode, the owner is resolved without locking, so the first access
        // must not race across threads.
        Lazy owner = LazyUtils.lazy(LazyThreadSafetyMode.NONE, ownerSupplier);
        KClass viewModelClass = Reflection.getOrCreateKotlinClass(OpenAccountViewModel.class);
        ViewModelStoreSupplier storeSupplier = new ViewModelStoreSupplier(owner, (byte) 8);
        ViewModelStoreSupplier extrasSupplier = new ViewModelStoreSupplier(owner, (byte) 9);
        ViewModelProviderLambda factorySupplier = new ViewModelProviderLambda(this, owner, (byte) 2);
        // Only the delegate is built here. The view model itself is not created until getViewModel
        // is called.
        viewModel$delegate = new ViewModelLazy(viewModelClass, storeSupplier, factorySupplier, extrasSupplier);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Re-attaching to a different activity fails here instead of reusing a wrapper tied to the
        // old one.
        Preconditions.checkState(
                this.contextWrapper == null
                        || FragmentComponentManager.findActivity(this.contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        );
        this.ensureContextWrapper();
        this.injectFragment();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.ensureContextWrapper();
        this.injectFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open_account, container, false);
        return view;
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(inflater, this)
        );
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewFlipper = view.findViewById(R.id.view_flipper);
        companyNameView = view.findViewById(R.id.company_name);
        companySiteView = view.findViewById(R.id.company_site);
        descriptionView = view.findViewById(R.id.tv_descr_main);
        TextView description = descriptionView;
        if (description != null) {
            // The format argument is filled with "?" until the company data is loaded.
            description.setText(
                    String.format(
                            getString(R.string.eula_descr_main), (Object[]) (new Object[]{"?"})
                    )
            );
        }

        view.findViewById(R.id.button_cancel).setOnClickListener(
                new OpenAccountClickListener(this, (byte) 0)
        );
        TextView companySite = companySiteView;
        // The site and submit views may be absent from the layout, so listeners are attached only
        // when they are found. The cancel button is used without a check.
        if (companySite != null) {
            companySite.setOnClickListener(
                    new OpenAccountClickListener(this, (byte) 1)
            );
        }

        submitButton = view.findViewById(R.id.submit_button);
        View submit = submitButton;
        if (submit != null) {
            submit.setOnClickListener(
                    new OpenAccountClickListener(this, (byte) 2)
            );
        }

        // The holder is prepared before its lifecycle owner is read. The company-info task then
        // runs in that owner's lifecycle scope, which cancels it when that lifecycle ends.
        LifecycleScopeHolder lifecycleHolder = this.getLifecycleHolder();
        lifecycleHolder.prepare();
        CoroutineLauncher.launch$default(
                ContextUtils.getLifecycleScope(lifecycleHolder.lifecycleOwner),
                null, null,
                new LoadCompanyInfoTask(this, null, (byte) 3),
                3
        );
    }

    @NonNull
    @Override
    public final Object generatedComponent() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }

        return this.componentManager.generatedComponent();
    }

    @NonNull
    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(
                this,
                super.getDefaultViewModelProviderFactory()
        );
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = this.requireContext();
        OpenAccountDialog openAccountDialog = new OpenAccountDialog(
                this,
                context
        );
        openAccountDialog.requestWindowFeature(1);
        // Outside touches and back presses cannot close the dialog, so the cancel and submit
        // listeners are the way out.
        openAccountDialog.setCanceledOnTouchOutside(false);
        openAccountDialog.setCancelable(false);
        return openAccountDialog;
    }

    /**
     * The first call creates or retrieves the view model through the delegate; later calls return
     * the same instance.
     */
    public final OpenAccountViewModel getViewModel() {
        return (OpenAccountViewModel) this.viewModel$delegate.getValue();
    }

    @Override
    public final Context getContext() {
        // Returns null when there is no base context and the fix flag is false; otherwise it
        // returns the single cached wrapper.
        if (super.getContext() == null && !this.contextInjected) {
            return null;
        }
        this.ensureContextWrapper();
        return this.contextWrapper;
    }

    public final void ensureContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Read once, when the wrapper is first created, and kept for later getContext calls.
            this.contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public final void injectFragment() {
        if (!this.fragmentInjected) {
            // The flag is set first, so a second onAttach does not repeat the component lookup.
            this.fragmentInjected = true;
            FragmentComponent fragmentComponent =
                    (FragmentComponent) (OpenAccountEntryPoint) this.generatedComponent();
            // The router is the only dependency injected here; the view model comes from the
            // default factory instead.
            router = (Router) fragmentComponent.appComponent.routerProvider.get();
        }
    }
}
