/*
 * Base for the order-entry step fragments hosted by NewOrderActivity. Each helper looks up the
 * host as that activity and forwards to it, so subclasses can read the shared transaction and
 * selected symbol and drive the action buttons and wizard without holding an activity reference.
 * When the fragment is detached or hosted by another activity, getters fall back to null, 0 or
 * false (isWide falls back to true) and the other helpers do nothing. Subclasses supply the
 * buttons for a mode, the handler for a pressed button and a hook for transaction changes.
 */
package net.syronix.metatrader4.ui.trade.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.TradeTransaction;
import net.syronix.metatrader4.ui.trade.ButtonsState;
import net.syronix.metatrader4.ui.trade.NewOrderActivity;
import net.syronix.metatrader4.ui.trade.OrderSource;

public abstract class OrderFragmentBase extends Fragment {
    /**
     * Returns true unless a subclass overrides it.
     */
    public boolean isEnabled() {
        return true;
    }

    protected final boolean isWide() {
        NewOrderActivity activity = getTradeActivity();
        // With no host activity, the wide layout is assumed.
        return activity == null || !activity.isNarrow();
    }

    protected final void showMessage(String message) {
        NewOrderActivity activity = getTradeActivity();
        // The message is shown through the host's setSymbol.
        if (activity != null)
            activity.setSymbol(message);
    }

    protected final TradeTransaction getTransaction() {
        NewOrderActivity activity = getTradeActivity();
        return activity != null ? activity.getTransaction() : null;
    }

    protected final SelectedRecord getSelectedRecord() {
        NewOrderActivity activity = getTradeActivity();
        return activity != null ? activity.getSelectedRecord() : null;
    }

    protected final void onDataChanged() {
        NewOrderActivity activity = getTradeActivity();
        if (activity != null)
            activity.advanceWizard();
    }

    protected final void disableInput() {
        NewOrderActivity activity = getTradeActivity();
        if (activity != null)
            activity.updateActionTitle(false);
    }

    protected final void enableInput() {
        NewOrderActivity activity = getTradeActivity();
        if (activity != null)
            activity.updateActionTitle(true);
    }

    protected final ButtonsState getTradeState() {
        NewOrderActivity activity = getTradeActivity();
        return activity != null ? activity.getButtonsState() : null;
    }

    protected final OrderSource getTradeSettings() {
        NewOrderActivity activity = getTradeActivity();
        return activity != null ? activity.getOrderSource() : null;
    }

    protected final boolean isLocked() {
        NewOrderActivity activity = getTradeActivity();
        return activity != null && activity.isPriceKeyboardVisible();
    }

    protected final void openSendStep() {
        NewOrderActivity activity = getTradeActivity();
        if (activity != null)
            activity.openSendStep();
    }

    /**
     * Changes the enabled state of the button for flag; setFlagEnabled below changes its
     * visibility instead.
     */
    protected final void setFlag(int flag, boolean enabled) {
        NewOrderActivity activity = getTradeActivity();
        if (activity != null)
            activity.setButtonEnabled(flag, enabled);
    }

    protected final void setFlagEnabled(int flag, boolean enabled) {
        NewOrderActivity activity = getTradeActivity();
        if (activity != null)
            activity.setButtonVisible(flag, enabled);
    }

    /**
     * Sets the button's text from an int value; OrderPendingFragment passes the terminal's
     * transaction check result here.
     */
    protected final void setValue(int flag, int value) {
        NewOrderActivity activity = getTradeActivity();
        if (activity != null)
            activity.setButtonText(flag, value);
    }

    protected final int getMode() {
        NewOrderActivity activity = getTradeActivity();
        return activity != null ? activity.getAction() : 0;
    }

    private NewOrderActivity getTradeActivity() {
        FragmentActivity activity = getActivity();
        // The instanceof test also rejects any other FragmentActivity, so every helper treats a
        // foreign host like a missing one.
        return activity != null && activity instanceof NewOrderActivity ? (NewOrderActivity) activity : null;
    }

    public abstract void onActionSelected(int button);

    public abstract void onTransactionUpdated(TradeTransaction t);

    /**
     * Returns the buttons to show for the host's mode and the transaction; each subclass here
     * returns one or two specs.
     */
    public abstract ButtonSpec[] getButtons(int mode, TradeTransaction t);
}
