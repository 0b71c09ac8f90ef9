package unnamed;

import android.view.View;

/**
 * Bottom sheet with three options; a tap reports the option's string resource id, then dismisses.
 */
public class ChoiceFragment extends BaseBottomSheetFragment {

    private ResultCallback<Integer> listener;

    @Override
    protected int getLayoutResId() {
        return LayoutIds.choice_sheet;
    }

    @Override
    protected void initViews() {

        findView(NotificationViewIds.first_option)
                .setOnClickListener(this::onOption1Click);

        findView(NotificationViewIds.second_option)
                .setOnClickListener(this::onOption2Click);

        findView(NotificationViewIds.third_option)
                .setOnClickListener(this::onOption3Click);
    }

    @Override
    public String getScreenTitle() {
        return ChoiceFragment.class.getSimpleName();
    }

    /**
     * Optional; with no listener, a tap only dismisses.
     */
    public ChoiceFragment setResultListener(ResultCallback<Integer> listener) {
        this.listener = listener;
        return this;
    }

    private void onOption1Click(View v) {
        if (listener != null)
            listener.onResult(StringRes.first_option);
        dismiss();
    }

    private void onOption2Click(View v) {
        if (listener != null)
            listener.onResult(StringRes.second_option);
        dismiss();
    }

    private void onOption3Click(View v) {
        if (listener != null)
            listener.onResult(StringRes.third_option);
        dismiss();
    }
}
