/*
 * Bottom sheet offering three options. Tapping one passes that option's string resource id to the
 * result listener, if one is set, and then dismisses the sheet. setResultListener returns the
 * fragment so it can be chained after construction.
 */
package unnamed;

import net.syronix.channels.R;

import android.view.View;

public class ChoiceFragment extends BaseBottomSheetFragment {

    private ResultCallback<Integer> listener;

    @Override
    protected int getLayoutResId() {
        return R.layout.choice_sheet;
    }

    @Override
    protected void initViews() {

        findView(R.id.first_option)
                .setOnClickListener(this::onOption1Click);

        findView(R.id.second_option)
                .setOnClickListener(this::onOption2Click);

        findView(R.id.third_option)
                .setOnClickListener(this::onOption3Click);
    }

    @Override
    public String getScreenTitle() {
        return ChoiceFragment.class.getSimpleName();
    }

    /**
     * The listener is read at click time, so it may be set before or after the views are bound.
     * Passing null turns every tap into a plain dismissal.
     */
    public ChoiceFragment setResultListener(ResultCallback<Integer> listener) {
        this.listener = listener;
        return this;
    }

    private void onOption1Click(View v) {
        if (listener != null)
            listener.onResult(R.string.first_option);
        dismiss();
    }

    private void onOption2Click(View v) {
        if (listener != null)
            listener.onResult(R.string.second_option);
        dismiss();
    }

    private void onOption3Click(View v) {
        if (listener != null)
            listener.onResult(R.string.third_option);
        dismiss();
    }
}
