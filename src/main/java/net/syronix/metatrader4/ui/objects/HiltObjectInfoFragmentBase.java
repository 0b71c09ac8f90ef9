/*
 * Base for the object-info screen that gives the fragment a dependency-injection context and fills
 * its fields once. On attach, initContext wraps the host context in a Hilt ContextWrapper, and
 * inject fills the fields through the fragment's component. From then on, getContext and the
 * layout inflater return that wrapper rather than the plain host context.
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

import net.syronix.metatrader4.ui.common.SelectionFragment;

import unnamed.ComponentManager;
import unnamed.FragmentInjector;

abstract class HiltObjectInfoFragmentBase extends SelectionFragment {
	private ContextWrapper hiltContextWrapper;
	private boolean hiltContextAvailable;
	private boolean hiltInjected = false;

	HiltObjectInfoFragmentBase() {}

	/**
	 * Builds the wrapper only on the first call; later calls keep the first wrapper and the flag
	 * read with it.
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
		// Attaching again to a different activity than the existing wrapper's fails this state
		// check.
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
		// Gives the wrapper while attached, and after detach too when the flag from initContext is
		// set; otherwise null.
		if (super.getContext() != null || this.hiltContextAvailable) {
			this.initContext();
			return this.hiltContextWrapper;
		}
		return null;
	}

	@Override
	public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		LayoutInflater superInflater = super.onGetLayoutInflater(savedInstanceState);
		// Views inflated through this inflater see a context tied to this fragment's component.
		return superInflater.cloneInContext(FragmentComponentManager.createContextWrapper(superInflater, this));
	}

	@Override
	protected void inject() {
		// Both onAttach overloads reach this, so the flag keeps injection to a single run per
		// instance.
		if (!this.hiltInjected) {
			this.hiltInjected = true;
			((FragmentInjector)((ComponentManager)UnsafeCasts.unsafeCast(this)).generatedComponent()).injectObjectInfoFragment((ObjectInfoFragment)UnsafeCasts.unsafeCast(this));
		}
	}

	HiltObjectInfoFragmentBase(boolean z) {
		super(z);
	}

	HiltObjectInfoFragmentBase(int i) {
		super(i);
	}
}
