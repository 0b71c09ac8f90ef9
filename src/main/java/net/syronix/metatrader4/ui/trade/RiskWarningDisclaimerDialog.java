/*
 * Shows a risk warning that the user must acknowledge before confirming. The OK button is enabled
 * only while the checkbox is checked, whether the user taps the box or its surrounding row. OK
 * records acceptance with riskAccept(true) and closes the screen; Cancel closes it without
 * recording anything. On tablets the layout's title view is shown; elsewhere it is hidden.
 */
package net.syronix.metatrader4.ui.trade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalTrade;
import net.syronix.metatrader4.ui.common.ActionBarFragment;

import unnamed.DisplayUtils;

public class RiskWarningDisclaimerDialog extends ActionBarFragment implements CompoundButton.OnCheckedChangeListener,
                                                                              View.OnClickListener {
    /**
     * Kept from onViewCreated so checkbox changes can toggle its enabled state; it stays null if
     * the layout has no OK button.
     */
    private View okButton;

    protected void dismissDialog() {
        // Closing goes through handleBack, so the screen leaves the same way as a back press.
        handleBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_disclaimer, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        setSubtitleRes(R.string.risk_warning);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (okButton != null) {
            // Keeps OK usable only while the box is checked.
            okButton.setEnabled(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        // Tapping the row flips the checkbox. setChecked also fires onCheckedChanged, so the
        // enabled state is set twice to the same value.
        if (id == R.id.accept_check) {
            View view = getView();
            CheckBox checkBox = view == null ? null : (CheckBox) view.findViewById(R.id.check);
            if (checkBox != null) {
                checkBox.setChecked(!checkBox.isChecked());
                if (okButton != null) {
                    okButton.setEnabled(checkBox.isChecked());
                }
            }
        } else if (id == R.id.button_cancel) {
            dismissDialog();
        } else if (id == R.id.button_ok) {
            // Acceptance is recorded only when a terminal exists, but the screen closes either
            // way.
            TerminalTrade trade = TerminalInstance.getInstance();
            if (trade != null) {
                trade.riskAccept(true);
            }
            dismissDialog();
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View acceptCheck = view.findViewById(R.id.accept_check);
        if (acceptCheck != null) {
            acceptCheck.setOnClickListener(this);
        }
        // Listener registration makes direct taps on the box keep the OK button in step.
        CheckBox check = (CheckBox) view.findViewById(R.id.check);
        if (check != null) {
            check.setOnCheckedChangeListener(this);
        }

        okButton = view.findViewById(R.id.button_ok);
        if (okButton != null) {
            okButton.setOnClickListener(this);
        }
        View clearButton = view.findViewById(R.id.button_cancel);
        if (clearButton != null) {
            clearButton.setOnClickListener(this);
        }

        // Title is shown only on tablet layouts
        View title = view.findViewById(R.id.title);
        if (title != null) {
            title.setVisibility(DisplayUtils.isTablet() ? View.VISIBLE : View.GONE);
        }
    }
}
