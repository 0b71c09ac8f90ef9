/*
 * Drives a sign-in and registration screen, shown either as a dialog or as a page, that moves
 * between login, registration, success and login-exists stages. showStage records the stage,
 * bindStage rebinds the views all stages share, and a per-stage method sets which fields, panels
 * and links are visible. onViewCreated must look up every view before the first showStage call.
 * Input is checked locally before it goes to the auth manager, whose outcome comes back through an
 * event listener subscribed in onStart and removed in onStop. Google accounts arrive in two ways:
 * the Google Sign-In intent with request code 9001, and an account picker that fills the email
 * field.
 */
package net.syronix.channels;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AccountPicker;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import unnamed.Hasher;
import unnamed.TabletLayoutStatus;
import unnamed.ChatLogger;
import unnamed.ChatRepository;
import unnamed.ColorProvider;
import unnamed.ConnectionBridge;
import unnamed.DataCallback;
import unnamed.DisplayUtils;
import unnamed.EmailStatus;
import unnamed.EmailValidator;
import unnamed.FakeEmailRegistrationError;
import unnamed.IdentifiedItem;
import unnamed.Provider;
import unnamed.DialogSyncer;
import unnamed.LocaleProvider;
import unnamed.LoginModeSwitcher;
import unnamed.LoginSuggester;
import unnamed.ChatTitleBar;
import unnamed.MessagingLocaleMapper;
import androidx.navigation.NavOptions;
import unnamed.PreferenceStore;
import unnamed.PublisherListener;
import unnamed.ServiceErrorDialog;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import unnamed.TaskAction;
import unnamed.ValidationResult;
import unnamed.ViewUtils;

public class ChatLoginDialog extends HiltFragmentBase implements ColorProvider {
    ConnectionBridge navigator;
    TabletLayoutStatus session;
    ChatRepository authManager;
    LocaleProvider localeProvider;
    Hasher analytics;
    ChatLogger logger;
    PreferenceStore prefs;
    IdentifiedItem appInfo;
    Provider<DialogSyncer> urlBuilderProvider;
    MessagingLocaleMapper localeFormatter;
    LoginModeSwitcher loginSwitcher;
    /** Текущий этап диалога (вход / регистрация / успех) */
    private LoginStage stage;
    /**
     * Language code of the current locale, refreshed on every bindStage and passed to both link
     * helpers.
     */
    private String language;
    private TextInputLayout emailLayout;
    private TextInputLayout loginLayout;
    private TextInputLayout passwordLayout;
    private TextView loginError;
    private TextView statusText;
    private TextView webLinkText;
    private TextView signUpHint;
    private View registerButton = null;
    private View signInButton = null;
    private View signInPanel;
    private View registerPanel;
    private View signInProgress;
    private View registerProgress;
    private SignInButton googleSignInButton;
    private LinearLayout googleContainer;
    private View socialSection;
    private GoogleSignInClient googleClient;
    private ActivityResultLauncher<Intent> resultLauncher;
    /**
     * Receives accounts from both the account picker and handleGoogleResult. Only the first
     * account is copied into the email field, an empty list leaves the field as it is, and
     * failures are only logged.
     */
    private final DataCallback<List<String>> accountsCallback = new DataCallback<>() {
        @Override
        public void onFailure(Exception e) {
            logger.log("MQL5 Registration", "Failed to get list of Google accounts: " + e.getMessage());
        }

        @Override
        public void onSuccess(List<String> accounts) {
            if (!accounts.isEmpty()) {
                setEmailText(emailLayout, accounts.get(0));
            }
        }
    };
    /**
     * Set once the account picker has been opened, so focusing the email field again never reopens
     * it for this fragment instance.
     */
    private boolean emailCheckShown;
    /**
     * Subscribed under id 1020 in onStart, and only events with id 8 are handled. The param
     * becomes the result code and the data becomes the auth code, with -1 used when data is not an
     * Integer. For example, data "x" gives status -1, which the last branch of onAuthEvent treats
     * as neither -5 nor a non-negative code, so no error is shown there. Progress indicators are
     * reset after onAuthEvent returns normally.
     */
    private final PublisherListener authEventListener = new PublisherListener() {
        @Override
        public void onEvent(int id, int param, Object data) {
            // Without an activity, the views and resources used below cannot be reached.
            if (getActivity() == null)
                return;

            if (id == 8) {
                try {
                    int status = (data instanceof Integer) ? (int) data : -1;
                    onAuthEvent(param, status);
                    showIdleState();
                } catch (ClassCastException e) {
                    logger.log("Chat", "bad data received");
                }
            }
        }
    };
    /**
     * Kept as a field so checkKeyboardLayout can unregister it after its first measurement with a
     * non-zero root height.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Set when an error handler moves focus to the login or password field.
     */
    boolean focusErrorShown = false;


    private void applyBackground(View view) {
        final Drawable background = view.getResources().getDrawable(R.drawable.dialog_background);
        view.setBackground(background);
    }

    /** Настройка заголовка, дополнительных view и кликов по стадии */
    private void setupViews(View rootView, LoginStage currentStage) {
        TextView title = rootView.findViewById(R.id.title);
        View header = rootView.findViewById(R.id.header);
        View backButton = rootView.findViewById(R.id.back_button);

        // The header is hidden whenever the session reports inactive, the same check
        // attachLayoutListener uses.
        if (header != null && !session.isActive())
            header.setVisibility(View.GONE);
        if (backButton != null)
            backButton.setOnClickListener(v -> onBackClicked(v));
        if (title != null) {
            // REGISTER_SUCCESS and REGISTER_LOGIN_EXIST both end on the login form, so they share
            // the sign-in title.
            switch (currentStage) {
                case REGISTER_START:
                case REGISTER_SOCIAL_CHOOSE_LOGIN:
                    setTitleRes(R.string.register_title);
                    break;
                case REGISTER_SUCCESS:
                case LOGIN_START:
                case REGISTER_LOGIN_EXIST:
                    setTitleRes(R.string.sign_in_title);
                    break;
            }
            setTitle(null);
        }
    }

    /**
     * Runs on every stage bind; each call replaces the previous focus listener on the three edit
     * fields, and setFocusListener skips a layout or edit text that is absent.
     */
    private void attachFocusListeners() {
        setFocusListener(loginLayout);
        setFocusListener(passwordLayout);
        setFocusListener(emailLayout);
    }

    /** Настройка кнопки Google Sign-In */
    private void setupGoogleSignIn() {
        googleContainer.setVisibility(View.VISIBLE);
        // Asks for an ID token for the app's client id together with the email address.
        // handleGoogleSignInResult accepts an account only when that ID token is non-empty.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_client_id))
                .requestEmail()
                .build();
        googleClient = GoogleSignIn.getClient(getContext(), gso);
        // Signs out any account the client remembers, so the next sign-in intent is not tied to a
        // previous choice.
        googleClient.signOut();

        styleGoogleButton(googleSignInButton);
        googleSignInButton.setOnClickListener(v -> onGoogleClick(v));
    }

    private void attachLayoutListener() {
        // Runs on every global layout pass until checkKeyboardLayout removes it. The field checked
        // is chosen at that moment from the current stage: email during registration, password
        // otherwise.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TextInputLayout activeLayout = (stage == LoginStage.REGISTER_START) ? emailLayout : passwordLayout;
                checkKeyboardLayout(activeLayout);
            }
        };
        // Registered only when the session is inactive, the same case in which setupViews hides
        // the header.
        if (!session.isActive())
            loginLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /** Показывать или скрывать Google-секцию в зависимости от доступности Google Play Services */
    private void updateGoogleSignInVisibility() {
        if (isGooglePlayServicesAvailable()) {
            setupGoogleSignIn();
        } else {
            if (socialSection != null)
                socialSection.setVisibility(View.GONE);
            if (googleContainer != null)
                googleContainer.setVisibility(View.GONE);
        }
    }

    private enum LoginStage {
        LOGIN_START,
        REGISTER_START,
        REGISTER_SUCCESS,
        REGISTER_SOCIAL_CHOOSE_LOGIN,
        REGISTER_LOGIN_EXIST
    }

    /**
     * Sign-in mode unless the arguments carry registration=true; no arguments and a missing key
     * both count as sign-in.
     */
    private boolean isSignInMode() {
        Bundle b = getArguments();
        return !(b != null && b.getBoolean("registration"));
    }

    /**
     * Routes the focus change to the per-field handler, then sets the top padding: an empty field
     * that lost focus gets 0 dp, and every other case gets 6 dp.
     */
    private void onFieldFocusChanged(TextInputLayout layout, View view, boolean hasFocus) {
        dispatchFocusChange(view, hasFocus);

        boolean emptyText = TextUtils.isEmpty(layout.getEditText().getText().toString());
        if (!!emptyText && !hasFocus) {
            clearLayoutPadding(layout);
            return;
        }
        restoreLayoutPadding(layout);
    }

    private void onBackClicked(View v) {
        onCancel();
    }

    /**
     * Logs a mode-specific event and starts the Google sign-in intent with request code 9001,
     * which onActivityResult matches to read the chosen account.
     */
    private void onGoogleClick(View v) {
        String event = isSignInMode()
                ? "MQL5 Signin Google Click"
                : "MQL5 Register Google Click";
        analytics.log(event);
        startActivityForResult(googleClient.getSignInIntent(), 9001);
    }

    /**
     * Result of the account picker opened from onEmailFocusChanged. The account name is read from
     * the authAccount extra. With no data or no extra, an empty list is passed on, which leaves
     * the email field unchanged. Any exception goes to the failure branch, which only logs it.
     */
    private void handleGoogleResult(ActivityResult result) {
        try {
            Intent data = result.getData();
            List<String> accounts = new ArrayList<>();
            if (data != null && data.hasExtra("authAccount")) {
                accounts.add(data.getStringExtra("authAccount"));
            }
            accountsCallback.onSuccess(accounts);
        } catch (Exception e) {
            accountsCallback.onFailure(e);
        }
    }

    /**
     * Used by submitLogin when the login contains '@'. The login field always gets the generic
     * invalid-login text, and the status line then gets the fake-email or invalid-email text. A
     * fake address also posts its domain as an event.
     */
    private void showEmailError(EmailStatus error, EmailValidator validator, String email) {
        analytics.log("MQL5 Register Invalid Email");
        showEmailFieldError(getString(R.string.invalid_login));

        switch (error) {
            case ERR_FAKE_EMAIL:
                String name = validator.getDomain(email);
                analytics.post(new FakeEmailRegistrationError(name));
                showRegistrationError(getString(R.string.fake_email));
                break;
            case ERR_EMPTY:
            case ERR_NOT_MATCH_PATTERN:
            case ERR_LENGTH_MIN:
                showRegistrationError(getString(R.string.invalid_email));
                break;
        }
    }

    /**
     * Shows the generic invalid-login text first. For ERR_NULL the same label is then overwritten
     * with the empty-login text, so only the more specific message remains.
     */
    private void showLoginError(LoginValidator.LoginValidationResult check) {
        analytics.log("MQL5 Register Invalid Login");
        showEmailFieldError(getString(R.string.invalid_login));

        switch (check.result) {
            case ERR_NULL:
                showEmailFieldError(getString(R.string.empty_login));
                break;
        }
    }

    private void onSignInClick(View v) {
        performSignIn();
    }

    /**
     * Shows sign-in progress and passes the social account, its id and its token to the auth
     * manager. The progress stays until showIdleState runs, which the auth event listener calls
     * after each handled event.
     */
    private void loginWithSocialAccount(String account, String accId, String token) {
        showSignInProgress();
        authManager.updateCredentials(account, accId, token);
    }

    /**
     * Arguments come from handleGoogleSignInResult in this order: the suggested login, the email
     * as account id, and the ID token.
     */
    private void onGoogleAccountSelected(String account, String accId, String token) {
        dispatchSocialAuth(SocialProvider.GOOGLE, account, accId, token);
    }

    /**
     * During registration the user first picks a login through showSocialRegistration; in any
     * other stage a Google account signs in straight away.
     */
    private void dispatchSocialAuth(SocialProvider provider, String account, String accId, String token) {
        if (stage == LoginStage.REGISTER_START)
            showSocialRegistration(provider, account, accId, token);
        else if (provider == SocialProvider.GOOGLE)
            loginWithSocialAccount(account, accId, token);
    }

    /**
     * Opens the account picker at most once, and only when the email field has focus, is empty and
     * shows no error. Losing focus clears any email error and resets the text color.
     */
    private void onEmailFocusChanged(boolean hasFocus) {
        if (hasFocus && !emailCheckShown) {
            if (emailLayout != null && TextUtils.isEmpty(emailLayout.getError())) {
                EditText editText = emailLayout.getEditText();
                if (editText != null && TextUtils.isEmpty(editText.getText())) {
                    new AccountPicker().chooseAccount(requireContext(), resultLauncher, accountsCallback);
                    emailCheckShown = true;
                }
            }
        }

        if (hasFocus && !isSignInMode())
            analytics.log("MQL5 Register Email Focus");

        if (emailLayout != null && !hasFocus)
            clearLayoutError(emailLayout);
    }

    /**
     * Dispatches by edit-field id; views with any other id are ignored.
     */
    private void dispatchFocusChange(View v, boolean hasFocus) {
        int id = v.getId();

        if (id == R.id.password_edit)
            onPasswordFocusChanged(hasFocus);
        else if (id == R.id.login_edit)
            onLoginFocusChanged(hasFocus);
        else if (id == R.id.email_edit)
            onEmailFocusChanged(hasFocus);
    }

    /**
     * Focus gain logs a mode-specific event; focus loss clears the login field's error and resets
     * its text color.
     */
    private void onLoginFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            String event = isSignInMode()
                    ? "MQL5 Signin Login Focus"
                    : "MQL5 Register Login Focus";
            analytics.log(event);
        } else
            clearLayoutError(loginLayout);
    }

    private void onPasswordFocusChanged(boolean hasFocus) {
        if (hasFocus && isSignInMode())
            analytics.log("MQL5 Signin Password Focus");
    }

    // -------------------------------------------------------------------------
    // Auth events
    // -------------------------------------------------------------------------

    /**
     * Handles auth result notifications.
     */
    public void onAuthEvent(int result, int authCode) {
        // Branches on the result code first and the auth code second. Result 4 moves to the
        // login-exists stage, 5 to the success stage, and 1, 6 or 8 go to handleSocialResult.
        // Otherwise, while choosing a social login, the switcher gets true, the value the
        // registration link uses. Else auth code -5 opens the service error dialog, a non-negative
        // code shows a mapped message on both fields and focuses the password, and any other
        // negative code does nothing. For example, result 0 with auth code 403 logs the mode's
        // error event and shows the forbidden message.
        boolean isRegistrationExist = result == 4;
        boolean isRegistrationSuccess = result == 5;
        boolean isSocial = result == 1 ||
                result == 6 ||
                result == 8;

        if (isRegistrationExist) {
            analytics.log("MQL5 Register Invalid Login");
            showStage(LoginStage.REGISTER_LOGIN_EXIST);
        } else if (isRegistrationSuccess) {
            analytics.log("MQL5 Register");
            showStage(LoginStage.REGISTER_SUCCESS);
        } else if (isSocial) {
            handleSocialResult(result, getContext());
        } else if (stage == LoginStage.REGISTER_SOCIAL_CHOOSE_LOGIN) {
            loginSwitcher.switchTo(true);
        } else {
            if (authCode == -5) {
                String event = !isSignInMode() ? "MQL5 Register Error" : "MQL5 Signin Error";
                analytics.log(event);
                new ServiceErrorDialog().show(appInfo.getId(), getActivity());
            } else if (authCode >= 0) {
                String event;
                // 401 gets its own event name in both modes; every other code uses the mode's
                // generic error event.
                if (authCode == 401) {
                    event = "MQL5 Signin Invalid Login Password";
                } else {
                    event = !isSignInMode() ? "MQL5 Register Error" : "MQL5 Signin Error";
                }
                analytics.log(event);
                showLoginErrorForCode(mapErrorToMessageRes(authCode));
                passwordLayout.requestFocus();
            }
        }
    }

    private void handleSocialResult(int resultCode, Context context) {
        // Without a context the password is kept and nothing is logged or navigated.
        if (context == null)
            return;
        clearPasswordField();

        // Results 6 and 8 only log and leave the screen as it is. Any other result counts as a
        // finished login: the dialog is dismissed when the session is active, and the app
        // navigates to the chat page.
        if (resultCode == 6) {
            analytics.log("MQL5 Register Google");
        } else if (resultCode == 8) {
            analytics.log("MQL5 Register Signin Google");
        } else {
            analytics.log("MQL5 Login");
            if (session.isActive())
                dismiss();
            NavOptions.Builder builder = new NavOptions.Builder();
            // Popping the chat page inclusively removes it and this dialog from the back stack, so
            // the chat page opens afresh and Back after login does not return here.
            builder.setPopUpTo(R.id.nav_chat_dialogs_mt5, true);
            navigator.navigateWithOptions(R.id.content, R.id.nav_chat_dialogs_mt5, null, builder.build());
        }
    }

    private void clearPasswordField() {
        if (passwordLayout != null) {
            EditText edit = passwordLayout.getEditText();
            if (edit != null)
                edit.setText(null);
        }
    }

    // -------------------------------------------------------------------------
    // Sign-in / registration flows
    // -------------------------------------------------------------------------

    private void performSignIn() {
        // Entry point of the sign-in button; the click is logged before the form is validated.
        analytics.log("MQL5 Signin Click");
        submitLogin();
    }

    private void openWebLogin() {
        // Uses the locale name of the default locale as the only path segment, so a locale name of
        // en opens the en page, then adds source, campaign and site tags before opening it in the
        // activity.
        String lang = localeFormatter.localeName(Locale.getDefault());
        urlBuilderProvider.get()
                .setUrl(String.format("https://www.portal.example/%s/", lang))
                .setSource("mt5android")
                .setCampaign("login")
                .setSite("portal.example")
                .open(getActivity());
    }

    private void submitLogin() {
        // Trims the login, then validates it as an email when it contains '@' and as a plain login
        // otherwise. A failure is stored as an Action and run only after both branches, so the
        // password is checked only once the login passes. For example, a login with '@' whose
        // EmailValidator status is not VALID leads to showEmailError and no password check.
        EditText editText = loginLayout.getEditText();
        if (editText == null)
            return;

        String username = editText.getText().toString().trim();
        Action failAction = null;
        boolean isEmail = username.contains("@");

        LoginValidator.LoginValidationResult error;
        if (isEmail) {
            EmailValidator auth = new EmailValidator(this::getContext, logger);
            EmailStatus emailError = auth.validate(username);
            if (emailError != EmailStatus.VALID)
                failAction = () -> showEmailError(emailError, auth, username);
        } else {
            error = new LoginValidator().validate(username);

            if (!error.valid)
                failAction = () -> showLoginError(error);
        }

        if (failAction == null) {
            // The login passed, so its error and the hint line are cleared before the password is
            // read, untrimmed.
            clearLayoutError(loginLayout);
            loginError.setVisibility(View.INVISIBLE);
            EditText pwdTextView = passwordLayout.getEditText();
            if (pwdTextView == null) {
                return;
            }

            final String password = pwdTextView.getText().toString();

            TextValidator.TextValidationResult pwdCheck = new TextValidator()
                    .validate(password);

            // Only a valid password reaches completeSignIn; showPasswordError shows text only for
            // an empty password.
            if (pwdCheck.valid) {
                clearPasswordError();
                completeSignIn(username, password);
            } else
                showPasswordError(pwdCheck.result);
        } else
            failAction.execute();
    }

    private void submitRegistration() {
        // Unlike submitLogin, this validates the login and the email on every click, so both
        // errors can show at once. completeRegistration runs only when both pass. The email is not
        // trimmed.
        EditText editText = loginLayout.getEditText();
        if (editText == null)
            return;

        String username = editText.getText().toString().trim();
        EditText emailEditText = emailLayout.getEditText();
        if (emailEditText == null)
            return;
        String email = emailEditText.getText().toString();
        LoginValidator.LoginValidationResult error = new LoginValidator().validate(username);
        boolean passLoginCheck = error.valid;

        if (passLoginCheck) {
            clearLayoutError(loginLayout);
            loginError.setVisibility(View.INVISIBLE);
        } else {
            analytics.log("MQL5 Register Invalid Login");
            showEmailFieldError(getString(R.string.invalid_login));
        }

        EmailValidator auth = new EmailValidator(this::getContext, logger);
        EmailStatus emailError = auth.validate(email);
        boolean emailCheck = false;

        // Only the VALID status sets emailCheck, so any status not handled here also blocks
        // registration.
        switch (emailError) {
            case ERR_FAKE_EMAIL:
                // A fake address posts its domain as an event before the error is shown.
                String name = auth.getDomain(email);
                analytics.post(new FakeEmailRegistrationError(name));
                setLayoutError(emailLayout);
                showRegistrationError(getString(R.string.fake_email));
                break;
            case ERR_EMPTY:
            case ERR_NOT_MATCH_PATTERN:
            case ERR_LENGTH_MIN:
                analytics.log("MQL5 Register Invalid Email");
                showRegistrationError(getString(R.string.invalid_email));
                break;
            case VALID:
                clearLayoutError(emailLayout);
                statusText.setVisibility(View.INVISIBLE);
                emailCheck = true;
                break;
        }
        if (passLoginCheck && emailCheck)
            completeRegistration(username, email);
    }

    private boolean bindStage(LoginStage newStage) {
        // Rebinds what all stages share: the title and header, focus listeners, the current
        // language, the background, the web link, and idle progress. Returns false when the view
        // is gone, which makes showStage skip all stage-specific views.
        View view = getView();
        if (view == null)
            return false;

        setupViews(getView(), newStage);
        attachFocusListeners();

        final Resources resources = view.getResources();
        language = localeProvider.getLocale().getLanguage();

        /* add custom background */

        applyBackground(view);
        setupWebLink(resources);
        showIdleState();
        return true;
    }

    private void registerWithSocialAccount(String login, String accId, String token) {
        // Same auth call as the social sign-in, but with the login the user confirmed, and with
        // the register progress shown instead.
        showRegisterProgress();
        authManager.updateCredentials(login, accId, token);
    }

    private void completeSignIn(String username, String password) {
        // Shows progress only when the auth manager accepts the request. A false return only logs
        // an error event and leaves the buttons enabled.
        if (authManager.validateLogin(username, password))
            showSignInProgress();
        else
            analytics.log("MQL5 Signin Error");
    }

    private void completeRegistration(String username, String email) {
        // The email is saved under the key email before the request, so showRegisterStage can
        // refill it later even when the request fails. A false return writes the failure text to
        // the status line.
        prefs.putString("email", email);
        if (authManager.validateCredentials(null, username, email))
            showRegisterProgress();
        else {
            String message = getString(R.string.register_failed);
            statusText.setText(message);
            analytics.log("MQL5 Register Error");
        }
    }

    private void performRegister() {
        analytics.log("MQL5 Register Click");
        submitRegistration();
    }

    private void setFocusListener(TextInputLayout textLayoutId) {
        // The listener also carries its layout, so the shared handler can adjust that layout's
        // padding.
        if (textLayoutId == null) {
            return;
        }
        View view = textLayoutId.getEditText();
        if (view == null) {
            return;
        }
        view.setOnFocusChangeListener((v, hasFocus) -> onFieldFocusChanged(textLayoutId, v, hasFocus));
    }

    private void setupWebLink(Resources res) {
        // Colors the first occurrence of the site name inside the hint and makes the whole text
        // open the web login. For example, with a hint of "Use portal.example", indexOf returns 4
        // and the span covers 4 to 18; with no occurrence indexOf gives -1 and no span is set.
        if (webLinkText != null) {
            int primary = res.getColor(R.color.link);
            String text = res.getString(R.string.web_login_hint);
            SpannableString colored = new SpannableString(text);
            String link = "portal.example";
            int startLink = text.indexOf(link);

            if (startLink >= 0)
                colored.setSpan(new ForegroundColorSpan(primary), startLink, startLink + link.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            webLinkText.setText(colored);
            webLinkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebLogin();
                }
            });
        }
    }

    private void styleGoogleButton(SignInButton btn) {
        // Uses the wide light style and moves each text child right by 22 dp, scaled by the
        // display density; at density 2 this is 44 px.
        btn.setSize(SignInButton.SIZE_WIDE);
        btn.setColorScheme(SignInButton.COLOR_LIGHT);

        for (int i = 0; i < btn.getChildCount(); i++) {
            View child = btn.getChildAt(i);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                tv.setPadding((int) (22 * child.getContext().getResources().getDisplayMetrics().density),
                        0, 0, 0);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv.getLayoutParams();
            }
        }
    }


    // -------------------------------------------------------------------------
    // Layout / error helpers
    // -------------------------------------------------------------------------

    private void setEmailText(TextInputLayout layout, String text) {
        // Sets the text and matches the padding to it: empty or null text gets 0 dp at the top,
        // anything else 6 dp, the same rule the focus handler applies.
        TextView emailText = layout.getEditText();
        if (emailText == null)
            return;

        emailText.setText(text);

        if (TextUtils.isEmpty(text))
            clearLayoutPadding(layout);
        else
            restoreLayoutPadding(layout);
    }

    private void clearLayoutError(TextInputLayout textLayout) {
        // Resets the edit text to the normal text color, which undoes getErrorColor, and removes
        // the error. It does nothing when the layout has no edit text.
        TextView view = textLayout.getEditText();
        if (view != null) {
            int foreground = getResources().getColor(R.color.text);
            view.setTextColor(foreground);
            textLayout.setErrorEnabled(false);
            textLayout.setError("");
        }
    }

    private void setLayoutError(TextInputLayout layout) {
        // A single space turns on the error state with no readable text, so the field is marked
        // while the message appears in a separate TextView.
        layout.setErrorEnabled(true);
        layout.setError(" ");
    }

    private void clearLayoutPadding(TextInputLayout view) {
        if (view == null)
            return;
        float height = DisplayUtils.dpToPx(0);
        view.setPadding(0, (int) height, 0, 0);
    }

    private void restoreLayoutPadding(TextInputLayout layout) {
        if (layout == null)
            return;
        // 6 dp is the top padding for a field that is focused or holds text; clearLayoutPadding
        // uses 0 dp for an empty field without focus.
        float height = DisplayUtils.dpToPx(6);
        layout.setPadding(0, (int) height, 0, 0);
    }

    private void showSocialRegistration(
            final SocialProvider provider,
            final String account,
            final String accId,
            final String token
    ) {
        // Turns the registration form into a choose-a-login step. Everything but the login field
        // and the status line is hidden, and the login is prefilled with the name suggested from
        // the Google email. The register button is rebound: it validates the edited login and,
        // when it is valid, registers with the id and token captured by this call. Otherwise only
        // the login field shows the invalid-social-login error.
        statusText.setVisibility(View.VISIBLE);
        loginError.setVisibility(View.GONE);
        socialSection.setVisibility(View.GONE);
        signUpHint.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.GONE);

        googleSignInButton.setVisibility(View.GONE);
        statusText.setText(R.string.choose_login);

        TextView view = loginLayout.getEditText();
        if (view != null) {
            view.setText(account);
            if (!TextUtils.isEmpty(account))
                restoreLayoutPadding(loginLayout);
            else
                clearLayoutPadding(loginLayout);
        }

        registerButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editText = loginLayout.getEditText();
                        if (editText == null)
                            return;

                        String login = editText.getText().toString().trim();
                        LoginValidator.LoginValidationResult check = new LoginValidator().validate(login);
                        if (check.valid) {
                            if (provider == SocialProvider.GOOGLE)
                                registerWithSocialAccount(login, accId, token);
                        } else {
                            loginLayout.setError(getString(R.string.invalid_social_login));
                        }
                    }

                }
        );
    }

    private enum SocialProvider {
        GOOGLE
    }

    public void showRegistrationError(String message) {
        // Marks the email field, shows the message on the status line, colors the email text with
        // the error color, and moves focus there.
        setLayoutError(emailLayout);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(message);
        EditText obj = emailLayout.getEditText();
        if (obj != null) {
            obj.setTextColor(getErrorColor());
            obj.requestFocus();
        }
    }

    private int getErrorColor() {
        Resources res = getResources();
        return res.getColor(R.color.error);
    }

    public void showEmailFieldError(String message) {
        // Writes to the login hint line and marks the login field, not the email field, then
        // focuses the login edit text.
        loginError.setVisibility(View.VISIBLE);
        loginError.setText(message);
        setLayoutError(loginLayout);
        View layout = loginLayout.getEditText();
        if (layout != null) {
            layout.requestFocus();
            focusErrorShown = true;
        }
    }

    public void showPasswordFieldError(String message) {
        // Puts the message on the status line without changing its visibility, then marks and
        // focuses the password field.
        statusText.setText(message);
        setLayoutError(passwordLayout);
        View layout = passwordLayout.getEditText();
        if (layout != null) {
            layout.requestFocus();
            focusErrorShown = true;
        }
    }

    // -------------------------------------------------------------------------
    // Views setup / progress states
    // -------------------------------------------------------------------------

    public void showSignInProgress() {
        // Disables the button and hides the panel while a request is pending; hideSignInProgress
        // reverses each step.
        signInButton.setEnabled(false);
        signInPanel.setVisibility(View.INVISIBLE);
        signInProgress.setVisibility(View.VISIBLE);
    }

    public void showRegisterProgress() {
        registerButton.setEnabled(false);
        registerPanel.setVisibility(View.INVISIBLE);
        registerProgress.setVisibility(View.VISIBLE);
    }

    private void checkKeyboardLayout(View activeLayout) {
        // Hides the collapsible header when the active field's top edge lies below 60% of the root
        // height. For example, a root of 1000 px gives a limit of 600, so a field at offset 650
        // hides the header and zeroes the title padding. A limit of 0 returns before the listener
        // is removed, so the check repeats on the next layout; otherwise the listener is removed
        // and the check runs once. A NullPointerException or IllegalStateException is caught and
        // the check ends quietly.
        try {
            View root = getView();
            if (root == null)
                return;

            View socialLogin = root.findViewById(R.id.collapsible_header);
            int layoutHeight;
            int rootBottom, screenHeight;

            layoutHeight = getViewOffsetTop(activeLayout);
            screenHeight = root.getHeight();
            rootBottom = (int) (screenHeight * 0.6);

            if (rootBottom == 0)
                return;
            if (layoutListener != null)
                loginLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            if (layoutHeight > rootBottom) {
                View view = root.findViewById(R.id.title);
                socialLogin.setVisibility(View.GONE);
                view.setPadding(0, 0, 0, 0);
            }
        } catch (NullPointerException | IllegalStateException ignored) {
        }
    }

    private int mapErrorToMessageRes(int code) {
        // 401 maps to unauthorized, 402 and 403 to forbidden, and any other code, 500 for example,
        // to the generic message.
        int messageRes;
        switch (code) {
            case 401:
                messageRes = R.string.error_unauthorized;
                break;
            case 402:
            case 403:
                messageRes = R.string.error_forbidden;
                break;
            default:
                messageRes = R.string.error_generic;
                break;
        }
        return messageRes;
    }

    private void showLoginErrorForCode(int messageRes) {
        // The message goes to the status line, and both the login and password fields get the
        // blank error mark.
        String formatted = getString(messageRes);
        showStatus(formatted);
        setLayoutError(loginLayout);
        setLayoutError(passwordLayout);
    }

    private void showLoginStage() {
        // Shows the sign-in controls and hides the registration ones. The login is prefilled with
        // the auth manager's current login only when the field is empty, so typed text survives a
        // stage change. Google availability is checked last, and it can hide the social section
        // that was just made visible.
        loginLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.VISIBLE);
        signInButton.setVisibility(View.VISIBLE);
        signInPanel.setVisibility(View.VISIBLE);
        loginError.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        googleSignInButton.setVisibility(View.VISIBLE);
        socialSection.setVisibility(View.VISIBLE);
        registerButton.setVisibility(View.GONE);
        registerPanel.setVisibility(View.GONE);
        emailLayout.setVisibility(View.GONE);
        loginError.setText(R.string.login_hint);
        statusText.setText(R.string.sign_in_hint);

        EditText editText = loginLayout.getEditText();
        if (editText != null && TextUtils.isEmpty(editText.getText().toString())) {
            String text = authManager.getCurrentUserLogin();
            if (!TextUtils.isEmpty(text))
                editText.setText(text);
        }

        View view = getView();
        if (view != null)
            setupRegistrationLink(view.getResources());

        updateGoogleSignInVisibility();
        signInButton.setOnClickListener(v -> onSignInClick(v));
    }

    private void setupRegistrationLink(Resources resources) {
        // The link in the hint switches with true, toward registration; setupSignInLink uses the
        // same TextView and switches with false.
        int color = resources.getColor(R.color.link);
        String highlight = getString(R.string.register_link);
        ViewUtils.setLinkText(signUpHint, color, highlight, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.log("MQL5 Signin Link Registration Click");
                loginSwitcher.switchTo(true);
            }
        }, language);
    }

    private void showStage(LoginStage newStage) {
        // The stage is stored before binding, so listeners see it even when there is no view and
        // bindStage returns false. REGISTER_LOGIN_EXIST reuses the login form and adds the retry
        // hint; REGISTER_SOCIAL_CHOOSE_LOGIN gets only the common binding.
        stage = newStage;

        if (!bindStage(newStage))
            return;

        switch (newStage) {
            case REGISTER_START:
                showRegisterStage();
                break;
            case REGISTER_SUCCESS:
                showRegisterSuccessDialog();
                break;
            case LOGIN_START:
                showLoginStage();
                break;
            case REGISTER_LOGIN_EXIST:
                showLoginStage();
                showPasswordRetry();
                break;
        }
    }

    private void showPasswordRetry() {
        // When a login is already entered, the keyboard opens on the password field. The status
        // line shows the login-exists text in either case.
        final EditText editText = loginLayout.getEditText();
        if (editText != null) {
            String text = editText.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                editText.setText(text);
                final EditText textView = passwordLayout.getEditText();
                if (textView != null)
                    ViewUtils.showKeyboard(getContext(), textView);
            }
        }

        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.login_exists);
    }

    private int getViewOffsetTop(View view) {
        // Adds up getTop along the parent chain until the parent is the root view. For example, a
        // field at 40 inside a panel at 300 whose parent is the root gives 340.
        if (view.getParent() == view.getRootView()) {
            return view.getTop();
        }
        return view.getTop() + getViewOffsetTop((View) view.getParent());
    }

    private void showStatus(String message) {
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(message);
    }

    private void showRegisterStage() {
        // Shows the login and email fields, hides the password, and refills the email saved by
        // completeRegistration, or nothing on a first visit.
        loginLayout.setVisibility(View.VISIBLE);
        emailLayout.setVisibility(View.VISIBLE);
        registerPanel.setVisibility(View.VISIBLE);
        signUpHint.setVisibility(View.VISIBLE);
        signInPanel.setVisibility(View.INVISIBLE);
        passwordLayout.setVisibility(View.GONE);

        /* email address restoration from local storage */
        String text = prefs.getString("email", null);
        setEmailText(emailLayout, text);
        statusText.setText(R.string.register_hint);

        View view = getView();
        if (view != null)
            setupSignInLink(view.getResources());

        /* show or hide the "Sign in with Google" button depending on Google Play services availability */
        updateGoogleSignInVisibility();
        // The login field is cleared after the Google check, so each entry to this stage starts
        // with an empty login.
        if (loginLayout != null && loginLayout.getEditText() != null)
            loginLayout.getEditText().setText(null);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performRegister();
            }
        });
    }

    private void setupSignInLink(Resources resources) {
        int color = resources.getColor(R.color.link);
        String highlight = getString(R.string.sign_in_link);
        ViewUtils.setLinkText(signUpHint, color, highlight, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.log("MQL5 Register Link Signin Click");
                loginSwitcher.switchTo(false);
            }
        }, language);
    }

    private void showRegisterSuccessDialog() {
        // Returns early without a view or context, so then no alert is shown.
        final View view = getView();
        if (view == null)
            return;
        final Context context = view.getContext();
        if (context == null)
            return;
        // The login form is set up under the alert, and pressing OK opens the keyboard on the
        // password field.
        showLoginStage();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.alert_dialog_theme);
        builder.setTitle(R.string.register_success_title);
        builder.setMessage(getString(R.string.register_success_message));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final EditText editText = passwordLayout.getEditText();
                if (editText != null)
                    ViewUtils.showKeyboard(getContext(), editText);
            }
        });
        builder.show();
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // An account is usable only with a non-empty ID token. The suggested login comes from
            // the email through LoginSuggester. An ApiException is logged with its status code and
            // nothing else happens.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            boolean valid = false;
            String name = null;
            String id = null;
            String email = null;

            if (account != null) {
                id = account.getIdToken();
                email = account.getEmail();
                name = new LoginSuggester().fromEmail(email);
                valid = !TextUtils.isEmpty(id);
            }
            if (valid)
                onGoogleAccountSelected(name, email, id);
        } catch (ApiException e) {
            logger.log("Chat", "Google auth failed code=" + e.getStatusCode());
        }
    }

    // -------------------------------------------------------------------------
    // Google Sign-In
    // -------------------------------------------------------------------------

    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        // A result of 0 is ConnectionResult.SUCCESS; any other status hides the Google section.
        int result = api.isGooglePlayServicesAvailable(getContext());
        return result == 0;
    }

    private void clearPasswordError() {
        passwordLayout.setErrorEnabled(false);
        passwordLayout.setError("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9001 is the request code used in onGoogleClick; any other request code goes straight to
        // the superclass.
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult((Task<GoogleSignInAccount>) task);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void showTitle(ChatTitleBar helper, String text) {
        super.showTitle(helper, text);
        if (helper == null)
            return;
        helper.tintTitle(android.R.color.white);
    }

    @Override
    public int getStatusBarColor() {
        return R.color.bar_background;
    }

    @Override
    public int getNavigationBarColor() {
        return R.color.bar_background;
    }

    @Override
    public void onStart() {
        // The title follows the stage on every start. The auth listener is subscribed here and
        // removed in onStop, so events arrive only while the fragment is started; onStop also
        // releases the auth manager.
        super.onStart();
        if (stage == LoginStage.REGISTER_START)
            setTitleRes(R.string.register_title);
        else
            setTitleRes(R.string.sign_in_title);
        if (getActivity() instanceof TaskAction)
            ((TaskAction) getActivity()).execute();
        Publisher.subscribe(1020, authEventListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When shown as a dialog, the window gets no title and a transparent background. The
        // layout is inflated with dialog_theme applied through a cloned inflater.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            if (window != null)
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.dialog_theme);
        inflater = inflater.cloneInContext(wrapper);
        return inflater.inflate(R.layout.chat_login_dialog, container, false);

    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Override
    public void onStop() {
        super.onStop();
        Publisher.unsubscribe(1020, authEventListener);
        authManager.release();
    }

    @Override
    public void onViewCreated(View view, Bundle saved) {
        super.onViewCreated(view, saved);
        // Every view field is looked up before showStage, because the stage methods use these
        // fields without null checks.
        signInButton = view.findViewById(R.id.sign_in_button);
        signInPanel = view.findViewById(R.id.sign_in_panel);
        registerPanel = view.findViewById(R.id.register_panel);
        googleContainer = (LinearLayout) view.findViewById(R.id.google_container);
        googleSignInButton = (SignInButton) view.findViewById(R.id.google_sign_in_button);
        registerButton = view.findViewById(R.id.register_button);
        webLinkText = (TextView) view.findViewById(R.id.web_link);
        loginError = (TextView) view.findViewById(R.id.login_error);
        statusText = (TextView) view.findViewById(R.id.status_text);
        socialSection = view.findViewById(R.id.social_section);
        signUpHint = (TextView) view.findViewById(R.id.sign_up_hint);
        loginLayout = (TextInputLayout) view.findViewById(R.id.login_layout);
        emailLayout = (TextInputLayout) view.findViewById(R.id.email_layout);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.password_layout);
        signInProgress = view.findViewById(R.id.sign_in_progress);
        registerProgress = view.findViewById(R.id.register_progress);

        showStage(stageFromArguments(getArguments()));
        // Attached after showStage, so the first layout pass it sees already has the initial
        // stage's visibility.
        attachLayoutListener();

        // The launcher is used by the account picker that onEmailFocusChanged opens; its result
        // reaches handleGoogleResult.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> handleGoogleResult(result)
        );
    }

    private LoginStage stageFromArguments(Bundle bundle) {
        // Without arguments the stage is LOGIN_START. With a bundle, a missing registration key
        // counts as true, and only an explicit false gives LOGIN_START.
        LoginStage newStage = LoginStage.LOGIN_START;
        boolean isRegistration = bundle != null
                && bundle.getBoolean("registration", true);

        if (isRegistration) {
            newStage = LoginStage.REGISTER_START;
        }
        return newStage;
    }

    private void showPasswordError(ValidationResult pwdResult) {
        // Logs for any failure, but only an empty password shows a message.
        analytics.log("MQL5 Signin Invalid Login Password");

        switch (pwdResult) {
            case ERR_EMPTY:
                showPasswordFieldError(getString(R.string.empty_password));
                break;
        }
    }

    protected void onCancel() {
        // Without a dialog the fragment is shown as a page, so the navigator is cleared instead of
        // dismissing.
        String event = isSignInMode() ? "MQL5 Signin Cancel Click" : "MQL5 Register Cancel Click";
        analytics.log(event);

        if (getDialog() != null) {
            dismiss();
        } else {
            navigator.clear();
        }
    }

    /**
     * Re-enables both buttons and panels; called on each stage bind and after each handled auth
     * event.
     */
    public void showIdleState() {
        hideSignInProgress();
        hideRegisterProgress();
    }

    public void hideSignInProgress() {
        signInButton.setEnabled(true);
        signInPanel.setVisibility(View.VISIBLE);
        signInProgress.setVisibility(View.INVISIBLE);
    }

    public void hideRegisterProgress() {
        registerButton.setEnabled(true);
        registerPanel.setVisibility(View.VISIBLE);
        registerProgress.setVisibility(View.INVISIBLE);
    }

    // Deferred handler for a failed login or e-mail check.
    private interface Action {
        void execute();
    }
}
