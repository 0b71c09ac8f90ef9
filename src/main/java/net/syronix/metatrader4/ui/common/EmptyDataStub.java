/*
 * Shows a placeholder over a terminal tab when that tab has nothing to display, and stays hidden
 * until asked. The constructor hides the view, inflates the placeholder layout into itself and
 * stores the router used by the add-account button. showForTab picks a child of the view flipper.
 * It uses an app flag for the trade, history and chart tabs. Otherwise it checks whether any
 * terminal accounts exist. When accounts exist, it also sets the tab's message text and icon. hide
 * simply collapses the view again.
 */
package net.syronix.metatrader4.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.android.internal.Contexts;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalAccounts;
import net.syronix.metatrader4.terminal.TerminalInstance;

import unnamed.AppComponent;
import unnamed.AppFlags;
import unnamed.ComponentManager;
import unnamed.EmptyDataStubEntryPoint;
import unnamed.KotlinIntrinsics;
import unnamed.Router;
import unnamed.RouterEntryPoint;
import unnamed.TerminalTab;
import unnamed.ViewClickListener;
import unnamed.ViewComponent;

public final class EmptyDataStub extends FrameLayout implements ComponentManager {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Switched between child 0, shown when no accounts exist, and child 1, which holds the per-tab
     * message text view.
     */
    public final ViewFlipper stubViewFlipper;
    public final TextView stubTextView;
    public ViewComponentManager componentManager;
    public Router router;
    /**
     * Guards the view-component injection so it runs at most once per instance.
     */
    public boolean injected;

    public EmptyDataStub(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The layout editor has no dependency graph, so injection through the view component is
        // skipped in edit mode.
        if (!isInEditMode() && !injected) {
            injected = true;
            Router router = (Router) ((ViewComponent) (EmptyDataStubEntryPoint) generatedComponent())
                    .appComponent.routerProvider.get();
            setRouter(router);
        }
        // The router is then resolved again from the application-level entry point and stored.
        // This assignment runs whether or not the branch above did, so router is set once
        // construction completes.
        Router router = (Router) ((AppComponent) (RouterEntryPoint) EntryPointAccessors.fromApplication(
                Contexts.getApplication(context.getApplicationContext()),
                RouterEntryPoint.class
        )).routerProvider.get();
        setRouter(router);
        // Starts collapsed; only showForTab makes it visible, and hide collapses it again.
        setVisibility(GONE);
        inflate(context, R.layout.view_accounts_empty_stub, this);
        stubViewFlipper = findViewById(R.id.stub_view_flipper);
        stubTextView = findViewById(R.id.tv_stub_text);

        final Button accountsButton = findViewById(R.id.btn_add_account);
        accountsButton.setOnClickListener(new ViewClickListener(this, (byte) 16));
    }

    public final void hide() {
        setVisibility(GONE);
    }

    /**
     * Makes the view visible first, so every path through this method leaves it shown. Only the
     * flipper child and, in some cases, the text and icon differ.
     */
    public final void showForTab(TerminalTab tabId) {
        setVisibility(VISIBLE);

        // With the flag on, these three tabs show child 1 and return early. The text view and its
        // icon keep whatever a previous call left there.
        if (AppFlags.stubOnTrade
                && (tabId == TerminalTab.TRADE
                || tabId == TerminalTab.HISTORY
                || tabId == TerminalTab.CHART)) {
            stubViewFlipper.setDisplayedChild(1);
            return;
        }

        // A null instance counts as zero accounts. For example, null gives 0, which is not above
        // 0, so child 0 is shown and the text is left untouched.
        TerminalAccounts accounts = TerminalInstance.getInstance();
        final int displayedChild =
                ((accounts != null ? accounts.accountsTotal() : 0) > 0) ? 1 : 0;

        if (displayedChild != 0) {
            String stubText = "";
            // Текст заглушки выбирается по порядковому номеру вкладки.
            switch (tabId.ordinal()) {
                case 2:
                    stubText = getContext().getString(R.string.no_positions);
                    break;
                case 3:
                    stubText = getContext().getString(R.string.empty_history);
                    break;
                case 4:
                    stubText = getContext().getString(R.string.empty_news_list);
                    break;
                case 5:
                    stubText = getContext().getString(R.string.empty_favorites_news);
                    break;
                case 6:
                    stubText = getContext().getString(R.string.empty_mail_list);
                    break;
            }
            // Ordinals outside 2 to 6 fall through the switch and leave the text empty. The tab's
            // icon is still applied below.
            stubTextView.setText(stubText);
            // Places the tab's icon above the message; only the top drawable slot is filled, and
            // the other three are cleared.
            stubTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    getContext().getDrawable(tabId.iconRes),
                    null,
                    null
            );
        }
        stubViewFlipper.setDisplayedChild(displayedChild);
    }

    @NonNull
    @Override
    public final Object generatedComponent() {
        // Created on the first call and reused afterwards, so every later lookup returns the same
        // component.
        if (componentManager == null)
            componentManager = new ViewComponentManager(this, false);
        return componentManager.generatedComponent();
    }

    @NonNull
    public final Router getRouter() {
        if (router != null) {
            return router;
        }
        // Fails fast when the router was never set. If the helper returns instead, the following
        // throw null raises a NullPointerException, so this method never returns null.
        KotlinIntrinsics.throwUninitialized("router");
        throw null;
    }

    public final void setRouter(@NonNull Router router) {
        this.router = router;
    }
}
