/*
 * Presents the licence agreement as a dialog that the user cannot dismiss by touching outside it
 * or by cancelling. They must use the accept or decline buttons. On attach, the fragment wraps its
 * context once and then injects a router, a presenter and a helper from the fragment component.
 * The layout inflater is re-created over that wrapped context, so views inflated here see the same
 * component. onViewCreated sizes the title text and wires both buttons. It then rebuilds the HTML
 * welcome text so each link opens through a shared click handler in a set colour.
 */
package net.syronix.metatrader4.ui.eula;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;

import net.syronix.metatrader4.R;

import unnamed.AutoSizeCompat;
import unnamed.AutoSizeTextView;
import unnamed.ClickableLinkSpan;
import unnamed.ComponentManager;
import unnamed.ComponentProvider;
import unnamed.DeclineClickListener;
import unnamed.EulaDialog;
import unnamed.EulaEntryPoint;
import unnamed.EulaHelper;
import unnamed.EulaPresenter;
import unnamed.FragmentComponent;
import unnamed.KotlinIntrinsics;
import unnamed.LinkClickHandler;
import unnamed.Router;
import unnamed.ViewClickListener;

public class EULAFragment extends DialogFragment implements ComponentManager {
    /**
     * Lock for the first creation of componentManager, so two threads cannot build separate
     * managers.
     */
    public final Object componentLock;
    /**
     * Holds the result of the get-context-fix flag. When it is true, getContext still returns the
     * wrapper after the fragment has lost its base context.
     */
    public boolean contextInjected;
    public boolean fragmentInjected;
    public EulaPresenter eulaPresenter;
    public EulaHelper eulaHelper;
    public ContextWrapper contextWrapper;
    /**
     * Volatile so that the double-checked locking in generatedComponent publishes a fully built
     * manager to other threads.
     */
    public volatile FragmentComponentManager componentManager;
    public Router router;

    public EULAFragment() {
        this.componentLock = new Object();
        this.contextInjected = false;
        this.fragmentInjected = false;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // A wrapper from an earlier attach must belong to the same activity. Re-attaching to a
        // different activity fails here instead of keeping a component tied to the old one.
        Preconditions.checkState(
                this.contextWrapper == null
                        || FragmentComponentManager.findActivity(this.contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        );
        // The wrapper must exist before injection, because the component manager resolves through
        // this fragment's context.
        ensureContextWrapper();
        injectFragment();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        injectFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_eula, container, false);
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning the inflater over the wrapped context makes views inflated from this fragment
        // use the component-aware context instead of the plain activity one.
        return inflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(inflater, this)
        );
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        TextView descMain = view.findViewById(R.id.tv_descr_main);
        TextView acceptButton = view.findViewById(R.id.accept_button);
        TextView declineButton = view.findViewById(R.id.decline_button);
        // Включаем автоматическое изменение размера шрифта заголовка.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            AutoSizeCompat.applyDefaultAutoSize(dialogTitle);
        } else {
            if (dialogTitle instanceof AutoSizeTextView) {
                ((AutoSizeTextView) dialogTitle).setAutoSizeTextTypeWithDefaults(
                        TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM
                );
            }
        }
        // A second sizing pass. On versions below the check, a title that is an AutoSizeTextView
        // gets uniform sizing between 12 and 18 sp in 1-sp steps. On newer versions the compat
        // helper is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            AutoSizeCompat.applyUniformAutoSize(
                    dialogTitle
            );
        } else {
            if (dialogTitle instanceof AutoSizeTextView) {
                ((AutoSizeTextView) dialogTitle).setAutoSizeTextTypeUniformWithConfiguration(
                        12,
                        18,
                        1,
                        TypedValue.COMPLEX_UNIT_SP
                );
            }
        }

        // Accept and decline get separate listener types; both hold this fragment, so they can act
        // on it when tapped.
        acceptButton.setOnClickListener(new ViewClickListener(this, (byte) 15));
        declineButton.setOnClickListener(new DeclineClickListener(this, (byte) 3));

        // In right-to-left layouts the description is aligned to the right edge.
        if (view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            descMain.setGravity(Gravity.RIGHT);
        }
        String descMainText = getString(R.string.eula_welcome_main);
        int colorLink = requireContext().getColor(R.color.eula_link_color);
        LinkClickHandler linkClickHandler = new LinkClickHandler(this, (byte) 21);
        // Compact HTML mode parses the string resource into styled text with its links as
        // clickable spans. Copying it into a SpannableStringBuilder allows those spans to be
        // replaced.
        CharSequence s = Html.fromHtml(descMainText, Html.FROM_HTML_MODE_COMPACT);
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        int length = builder.length();
        ClickableSpan[] spans = builder.getSpans(0, length, ClickableSpan.class);

        // Iterates over the array taken above, so removing and adding spans on the builder does
        // not disturb the loop. With no links the array is empty and the parsed text is shown
        // unchanged.
        for (final ClickableSpan span : spans) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flags = builder.getSpanFlags(span);
            // The old span is removed before the new one is set on the same range. Otherwise both
            // would stay attached and a tap could trigger both. For example, a link spanning
            // characters 10 to 25 gets a new span covering exactly 10 to 25 with the old flags.
            builder.removeSpan(span);
            // Uses the span's string form as the fallback; a real URL is read only from URLSpan
            // instances.
            String url = span.toString();
            if (span instanceof URLSpan) {
                url = ((URLSpan) span).getURL();
            }
            builder.setSpan(
                    new ClickableLinkSpan(
                            url,
                            colorLink,
                            linkClickHandler
                    ),
                    start,
                    end,
                    flags
            );
        }
        descMain.setText(builder);
        // Without a link movement method, taps on the text never reach the clickable spans.
        descMain.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @NonNull
    @Override
    public final Object generatedComponent() {
        if (this.componentManager == null) {
            // Double-checked locking: the unsynchronized check skips the lock once the manager
            // exists, and the inner check stops a second thread from replacing it.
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
        EulaDialog eulaDialog = new EulaDialog(requireContext());
        // Cancellation is disabled both for back presses and for touches outside the dialog, so
        // only the dialog's buttons can close it.
        eulaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        eulaDialog.setCanceledOnTouchOutside(false);
        eulaDialog.setCancelable(false);
        return eulaDialog;
    }

    public final void ensureContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(
                    super.getContext(), this
            );
            // Read once, together with the wrapper's creation, so the getContext behaviour stays
            // fixed for this fragment's lifetime.
            this.contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(
                    super.getContext()
            );
        }
    }

    @Override
    public final Context getContext() {
        // Before attach, or after detach when the flag is false, getContext returns null instead
        // of a stale wrapper.
        if (super.getContext() == null && !this.contextInjected) {
            return null;
        }
        ensureContextWrapper();
        return this.contextWrapper;
    }

    public final void injectFragment() {
        if (!this.fragmentInjected) {
            // The flag is set before the lookups, so a repeated onAttach does not create a second
            // presenter or helper.
            this.fragmentInjected = true;
            FragmentComponent fragmentComponent = (FragmentComponent) (EulaEntryPoint) generatedComponent();
            this.router = (Router) fragmentComponent.appComponent.routerProvider.get();
            ComponentProvider mainComponentProvider = fragmentComponent.mainComponentProvider;
            eulaPresenter = new EulaPresenter(mainComponentProvider.dependencies, (byte) 29);
            eulaHelper = mainComponentProvider.getEulaHelper();
        }
    }
}
