/*
 * Runs the tablet charts screen: content, right and bottom child panes, a draggable left
 * guideline, an optional draggable bottom guideline, a menu list and a bottom tab bar. Either
 * onAttach overload wraps the context and injects the router, notifications, chat client and EULA
 * helper once, and onViewCreated needs these values. onViewCreated links the three panes through a
 * PanelSync, wires the menu, tab bar and guides, subscribes to the publisher and opens the chart
 * in the right pane. onResume registers the sync with the router and restores the left guide, and
 * onPause unregisters it and saves both guide positions to preferences and the panel state store.
 */
package net.syronix.metatrader4.ui.charts;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;

import java.util.Objects;
import java.util.UUID;

import net.syronix.channels.ChatClient;
import net.syronix.channels.NotificationsBase;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.ui.common.TabBar;

import unnamed.BottomHeaderGuide;
import unnamed.ChartsFragmentInjector;
import unnamed.ComponentContainer;
import unnamed.ComponentManager;
import unnamed.ComponentProvider;
import unnamed.Constraint;
import unnamed.ConstraintFactory;
import unnamed.DefaultPanelState;
import unnamed.DeferredPanelState;
import unnamed.DragGuideListener;
import unnamed.EulaHelper;
import unnamed.FragmentEntryPoint;
import unnamed.GuideLayoutRunnable;
import unnamed.KotlinIntrinsics;
import unnamed.LeftGuideHelper;
import unnamed.MenuListHelper;
import unnamed.MenuPresenter;
import unnamed.PanelBinding;
import unnamed.PanelCallback;
import unnamed.PanelState;
import unnamed.PanelStateStore;
import unnamed.PanelSync;
import unnamed.PercentState;
import unnamed.PixelState;
import unnamed.PublisherListener;
import unnamed.Router;
import unnamed.RouterImpl;
import unnamed.TabSelectionListener;

public final class TabletChartsFragment extends Fragment implements ComponentManager {
	/**
	 * Volatile so that the double-checked locking in generatedComponent sees a fully built
	 * manager.
	 */
	public volatile FragmentComponentManager componentManager;
	public final Object componentLock = new Object();
	/**
	 * Both onAttach overloads call injectDependencies, and this flag makes the second call do
	 * nothing.
	 */
	public boolean injected = false;

	public Router router;
    /**
     * Stays null unless all three child panes are found in onViewCreated, and then resume and
     * pause skip router registration.
     */
    public PanelSync panelSync;
    public EulaHelper urlManager;
    public NotificationsBase notificationsBase;
    public ChatClient mql5Chat;
    public LeftGuideHelper leftGuideHelper;
    public BottomHeaderGuide bottomHeaderGuide;

    /**
     * Built once by initContext and returned by getContext; hasBaseContext holds the
     * FragmentGetContextFix result that getContext checks when the base context is null.
     */
    public ContextWrapper injectionContext;
    public boolean hasBaseContext = false;

    /**
     * The same instance is passed to subscribe and unsubscribe, so the unsubscription matches.
     */
    public final PublisherListener publisherListener = new PublisherListener(this, (byte) 4);

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
		ContextWrapper wrapper = injectionContext;
		// A wrapper left from an earlier attach must wrap this same activity; otherwise an
		// IllegalStateException is thrown.
		Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
				"onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

		// The wrapper is built before injection; both calls are idempotent, so attaching again
		// does no extra work.
		initContext();
		injectDependencies();
    }

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		initContext();
		injectDependencies();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        inflater.getClass();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view1 = inflater.inflate(net.syronix.metatrader4.R.layout.tablet_chart, group, false);
        view1.getClass();
        return view1;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Uses the same topic number, 12000, as the subscription in onViewCreated.
        Publisher.unsubscribe(12000, this.publisherListener);
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
		LayoutInflater inflater = super.onGetLayoutInflater(bundle);
		// The inflater is cloned onto the component context wrapper, so views it inflates see that
		// context.
		return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        Router router = this.getRouter();
        PanelSync sync = this.panelSync;
        // The injected router must be a RouterImpl; any other type throws ClassCastException here.
        RouterImpl routerImpl = (RouterImpl) router;
        if (sync != null) {
            routerImpl.listeners.add(sync);
        }

        UUID uuid = UUID.fromString("6F3C7E4C-E199-4D64-927B-3286B5462855");
        uuid.getClass();
        // Uses the same UUID key that onPause saves under, so the state saved at the last pause is
        // restored.
        PanelState state = PanelStateStore.load(uuid);

        LeftGuideHelper helper = this.leftGuideHelper;
        if (helper != null) {
            UUID minUuid = UUID.fromString("6F3C7E4C-E199-4D64-927B-3286B5462855");
            minUuid.getClass();
            // This minimum key is written from lastPercent in onPause; when there are no
            // preferences or no stored value, 0.01 is used.
            String key = "LEFT_GUIDE_PERCENT_MIN_" + minUuid;
            SharedPreferences prefs = Settings.getPreferences();
            helper.setPercent(prefs != null ? prefs.getFloat(key, 0.01F) : 0.01F);
        }

        LeftGuideHelper stateHelper = this.leftGuideHelper;
        if (stateHelper != null) {
            // The restored state is applied after the minimum is set.
            PanelStateStore.apply(stateHelper, state);
        }

        View root = getView();
        if (root != null) {
            // Posting to the view reapplies the state after the pending layout pass.
            root.post(new DeferredPanelState(root, this, state, (byte) 12));
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        Router router = this.getRouter();
        PanelSync sync = this.panelSync;
        RouterImpl routerImpl = (RouterImpl) router;
        if (sync != null) {
            routerImpl.listeners.remove(sync);
        }

        BottomHeaderGuide bottomGuide = this.bottomHeaderGuide;
        // commit writes synchronously; onViewCreated reads this value back and clamps it.
        if (bottomGuide != null) {
            ConstraintLayout.LayoutParams lp =
                    (ConstraintLayout.LayoutParams) bottomGuide.guideline.getLayoutParams();
            float pct = lp.guidePercent;
            SharedPreferences prefs = Settings.getPreferences();
            if (prefs != null) {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putFloat("BOTTOM_GUIDE_PERCENT", pct);
                ed.commit();
            }
        }

        PanelState state = null;

        LeftGuideHelper helper = this.leftGuideHelper;
        if (helper != null) {
            // A pixel-based guide is saved as its pixel count, and any other guide as its current
            // guide percent.
            if (!helper.usePixels) {
                state = new PercentState(
                        ((ConstraintLayout.LayoutParams) helper.guideline.getLayoutParams()).guidePercent
                );
            } else {
                state = new PixelState(helper.pixels);
            }
        }

        if (state != null) {
            UUID id = UUID.fromString("6F3C7E4C-E199-4D64-927B-3286B5462855");
            id.getClass();
            PanelStateStore.save(id, state);
        }

        // When lastPercent is null, no minimum is written and the previous stored value stays.
        DragGuideListener dragListener = this.leftGuideHelper;
        Float minPercent = null;
        if (dragListener != null) {
            minPercent = dragListener.lastPercent;
        }

        if (minPercent != null) {
            UUID id2 = UUID.fromString("6F3C7E4C-E199-4D64-927B-3286B5462855");
            id2.getClass();
            float value = minPercent;
            String key = "LEFT_GUIDE_PERCENT_MIN_" + id2;
            SharedPreferences prefs1 = Settings.getPreferences();
            if (prefs1 != null) {
                SharedPreferences.Editor editor = prefs1.edit();
                editor.putFloat(key, value);
                editor.commit();
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        view.getClass();
        // All three child panes must exist for the screen to be wired; the nested checks build the
        // sync only then.
        Fragment b1 = this.getChildFragmentManager().findFragmentById(net.syronix.metatrader4.R.id.content);
        Fragment b2 = this.getChildFragmentManager().findFragmentById(net.syronix.metatrader4.R.id.content_right);
        Fragment b3 = this.getChildFragmentManager().findFragmentById(net.syronix.metatrader4.R.id.content_bottom);
        PanelSync sync = null;

        if (b1 != null) {
            Fragment b4 = b1;
            if (b2 != null) {
                Fragment b5 = b2;
                if (b3 != null) {
                    Fragment b6 = b3;
                    ConstraintFactory factory = new ConstraintFactory((byte) 27);
                    PanelCallback callback = new PanelCallback(this, (byte) 15);
                    PanelSync newSync = new PanelSync(b4, b5, b6, factory, callback);
                    PanelBinding contentBinding = newSync.contentBinding;
                    // Each pane's binding gets a constraint that the factory builds from its view
                    // id and the child fragment's view.
                    Constraint contentConstraint = factory.create(contentBinding.getViewId(), b4.getView());
                    contentBinding.constraints.update(contentConstraint, null);
                    PanelBinding rightBinding = newSync.rightBinding;
                    Constraint rightConstraint = factory.create(rightBinding.getViewId(), b5.getView());
                    rightBinding.constraints.update(rightConstraint, null);
                    PanelBinding bottomBinding = newSync.bottomBinding;
                    Constraint bottomConstraint = factory.create(bottomBinding.getViewId(), b6.getView());
                    bottomBinding.constraints.update(bottomConstraint, null);
                    sync = newSync;
                }
            }
        }

        // With a missing pane the method ends here, skipping the tab bar, menu, guides, publisher
        // subscription and chart navigation, so leftGuideHelper stays null and resume and pause
        // skip guide work.
        if (sync == null) {
            return;
        }

        this.panelSync = sync;

        TabBar tabBar = (TabBar) view.findViewById(net.syronix.metatrader4.R.id.bottom_tabbar);
        tabBar.getClass();
        Router tabRouter = this.getRouter();
        tabBar.setOnItemSelected(new TabSelectionListener(tabBar, tabRouter));

        ChatClient chat = this.mql5Chat;
        // These injected values must be present; a missing one throws an uninitialized-property
        // exception.
        if (chat == null) {
            KotlinIntrinsics.throwUninitialized("mql5Chat");
            throw null;
        }

        NotificationsBase notifications = this.notificationsBase;
        if (notifications == null) {
            KotlinIntrinsics.throwUninitialized("notificationsBase");
            throw null;
        }

        MenuPresenter presenter = new MenuPresenter(chat, notifications, (byte) 12, false);

        Guideline guideline = (Guideline) view.findViewById(net.syronix.metatrader4.R.id.guideline);
        View dragIndicator = view.findViewById(net.syronix.metatrader4.R.id.drag_indicator);
        // requireNonNull throws a NullPointerException if the layout has no guideline.
        this.leftGuideHelper = new LeftGuideHelper(Objects.requireNonNull(guideline), view);

        LeftGuideHelper helper = this.leftGuideHelper;
        if (helper != null) {
            // Starts at 10% with a 90% drag limit; onResume then applies the saved minimum and the
            // stored state.
            helper.setPercent(0.1f);
        }

        DragGuideListener dragListener = this.leftGuideHelper;
        if (dragListener != null) {
            dragListener.maxPercent = 0.9f;
        }

        // The guide helper is itself the touch listener that drags the guideline.
        dragIndicator.setOnTouchListener(dragListener);

        View menuView = view.findViewById(net.syronix.metatrader4.R.id.menu_list);
        menuView.getClass();
        ListView menuList = (ListView) menuView;

        Router menuRouter = this.getRouter();

        Context context = this.requireContext();

        EulaHelper urlHelper = this.urlManager;
        if (urlHelper == null) {
            KotlinIntrinsics.throwUninitialized("urlManager");
            throw null;
        }

        // The menu helper is not kept in a field; it starts with the quotes item selected.
        new MenuListHelper(menuList, menuRouter, context, urlHelper, presenter)
                .selectItem(net.syronix.metatrader4.R.id.nav_tablet_quotes);

        View bottomHeader = view.findViewById(net.syronix.metatrader4.R.id.bottom_header);
        // The bottom header is optional in the layout, and without it no bottom guide is created
        // or saved.
        if (bottomHeader != null) {
            Guideline bottomGuideline = (Guideline) view.findViewById(net.syronix.metatrader4.R.id.bottom_guideline);
            BottomHeaderGuide bottomGuide = new BottomHeaderGuide(
                    bottomGuideline,
                    view,
                    bottomHeader
            );
            this.bottomHeaderGuide = bottomGuide;
            bottomGuide.edge = 48;

            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) bottomGuideline.getLayoutParams();
            SharedPreferences prefs = Settings.getPreferences();
            float f2 = 0.5f;
            if (prefs != null) {
                f2 = prefs.getFloat("BOTTOM_GUIDE_PERCENT", 0.5f);
            }

            // Saved values at or below 0.1 or at or above 0.98 fall back to 0.5; for example 0.05
            // becomes 0.5, while 0.7 stays 0.7.
            lp.guidePercent = (!(f2 <= 0.1f) && !(f2 >= 0.98f)) ? f2 : 0.5f;

            bottomGuideline.setLayoutParams(lp);
            // The posted runnable applies the bottom guide again after the view has been laid out.
            view.post(new GuideLayoutRunnable(bottomGuide, lp, (byte) 5));
            bottomHeader.setOnTouchListener(this.bottomHeaderGuide);
        }

        // The view-creation path ends by subscribing to the publisher and opening the chart page
        // in the right pane.
        Publisher.subscribe(12000, this.publisherListener);

        ((RouterImpl) this.getRouter()).navigate(
                net.syronix.metatrader4.R.id.content_right,
                net.syronix.metatrader4.R.id.nav_chart,
                null,
                null
        );
    }

	@Override
	public final Object generatedComponent() {
		// Double-checked locking builds the manager only once, even when several threads call this
		// method.
		if (componentManager == null) {
			Object lock;
			synchronized ((lock = componentLock)) {
				if (componentManager == null) {
					componentManager = new FragmentComponentManager(this);
				}
			}
		}

		return componentManager.generatedComponent();
	}

	@Override
	public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
	}

	/**
	 * Throws an uninitialized-property exception if called before injectDependencies has set the
	 * router.
	 */
	public final Router getRouter() {
		Router current = router;
		if (current == null) {
			KotlinIntrinsics.throwUninitialized("router");
			throw null;
		}
		return current;
	}

	public final void initContext() {
		// The wrapper is built only once; later calls keep the first one.
		if (injectionContext == null) {
			Context context = super.getContext();
			injectionContext = FragmentComponentManager.createContextWrapper(context, this);
			hasBaseContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
		}
	}

	public final void injectDependencies() {
		if (!injected) {
			injected = true;
			// The component must implement both the charts injector and the entry point types, or
			// the casts throw.
			FragmentEntryPoint entryPoint = (FragmentEntryPoint) (ChartsFragmentInjector) generatedComponent();
			ComponentContainer container = entryPoint.componentContainer;
			router = (Router) container.routerProvider.get();
			ComponentProvider provider = entryPoint.componentProvider;
			// init is called on the provider before the EULA helper is read from it.
			provider.init();
			notificationsBase = (NotificationsBase) container.notificationsProvider.get();
			mql5Chat = (ChatClient) container.mql5ChatProvider.get();
			urlManager = provider.getEulaHelper();
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration configuration) {
        configuration.getClass();
        super.onConfigurationChanged(configuration);
        UUID uuid = UUID.fromString("6F3C7E4C-E199-4D64-927B-3286B5462855");
        uuid.getClass();

        // This key has no MIN suffix, so it is separate from the minimum that onPause stores.
        String key = "LEFT_GUIDE_PERCENT_" + uuid;
        SharedPreferences prefs = Settings.getPreferences();

        float savedGuidePercent = 0.0f;
        if (prefs != null) {
            savedGuidePercent = prefs.getFloat(key, 0.0f);
        }

        // 0 means no saved state, a negative value is stored as pixels, a positive one as percent
        PanelState state;
        if (savedGuidePercent == 0.0f) {
            state = DefaultPanelState.INSTANCE;
        } else if (savedGuidePercent < 0.0f) {
            // For example, a stored value of -120 gives a pixel state of 120.
            state = new PixelState(Math.abs(savedGuidePercent));
        } else {
            state = new PercentState(savedGuidePercent);
        }

        View root = getView();
        if (root != null) {
            root.post(new DeferredPanelState(root, this, state, (byte) 12));
        }
    }

	@Override
	public final Context getContext() {
		// Returns null only when no base context exists and the stored fix flag is false;
		// otherwise it returns the component wrapper.
		if (super.getContext() == null && !hasBaseContext) {
			return null;
		}

		initContext();
		return injectionContext;
	}
}
