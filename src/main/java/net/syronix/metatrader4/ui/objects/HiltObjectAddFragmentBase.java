/*
 * Base for the object-add screen that gives the fragment a dependency-injection context and fills
 * its fields once. On attach, initContext wraps the host context in a Hilt ContextWrapper, and
 * inject then fills the fields through the fragment's component. After that, getContext and the
 * layout inflater both hand out that wrapper instead of the plain host context.
 */
package net.syronix.metatrader4.ui.objects;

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

abstract class HiltObjectAddFragmentBase extends ToolbarFragment {
	private ContextWrapper hiltContextWrapper;
	private boolean hiltContextAvailable;
	private boolean hiltInjected = false;

	HiltObjectAddFragmentBase() {}

	/**
	 * Creates the wrapper only on the first call; later calls keep both the first wrapper and the
	 * flag read alongside it.
	 */
	private void initContext() {
		if (this.hiltContextWrapper == null) {
			this.hiltContextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
			this.hiltContextAvailable = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A repeated attach must come from the same activity that the existing wrapper belongs to,
		// otherwise the state check fails.
		Preconditions.checkState(this.hiltContextWrapper == null || FragmentComponentManager.findActivity(this.hiltContextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
		this.initContext();
		this.inject();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.initContext();
		this.inject();
	}

	@Override
	public Context getContext() {
		// Returns the wrapper while attached, and also after detach when the flag read in
		// initContext is set; otherwise null.
		if (super.getContext() != null || this.hiltContextAvailable) {
			this.initContext();
			return this.hiltContextWrapper;
		}
		return null;
	}

	@Override
	public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		LayoutInflater superInflater = super.onGetLayoutInflater(savedInstanceState);
		// Views inflated through this inflater get a context tied to this fragment's component.
		return superInflater.cloneInContext(FragmentComponentManager.createContextWrapper(superInflater, this));
	}

	@Override
	protected void inject() {
		// Both onAttach overloads call this, so the flag limits injection to one run per instance.
		if (!this.hiltInjected) {
			this.hiltInjected = true;
			((FragmentInjector)((ComponentManager)UnsafeCasts.unsafeCast(this)).generatedComponent()).injectObjectAddFragment((ObjectAddFragment)UnsafeCasts.unsafeCast(this));
		}
	}

	HiltObjectAddFragmentBase(boolean z) {
		super(z);
	}

	HiltObjectAddFragmentBase(int i) {
		super(i);
	}

	HiltObjectAddFragmentBase(int i, boolean z) {
		super(i, z);
	}
}
