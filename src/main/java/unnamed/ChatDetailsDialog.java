/*
 * Dialog fragment for editing an existing chat's name, description, links, invite link, language,
 * public and limited flags, and avatar. initViews loads the chat for chatId from repository,
 * builds the view model and binds the views, so setChatId must be called and repository assigned
 * before the views are created. Each edit from text watchers, switches, the spinner or an avatar
 * change rebuilds the form through buildFormState and hands it to viewModel.updateSaveButton. The
 * view model answers with UiEvent values that toggle the save button, set field errors or close
 * the dialog. An avatar is picked with the photo picker or a get-content intent and then cropped,
 * or drawn from the name's initials.
 */
package unnamed;

import net.syronix.channels.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;

import net.syronix.channels.UiEvent;
import net.syronix.channels.ChatDetailsEditViewModel;
import net.syronix.channels.ChatDialog;

public class ChatDetailsDialog extends ChatInfoDialogBase {
    /**
     * Both launchers are registered in the constructor because the Activity Result API requires
     * registration while the fragment is being created, before it starts.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> photoPicker;
    private final ActivityResultLauncher<Intent> galleryLauncher;
    /**
     * Kept as one Runnable instance so that removeCallbacks can cancel the exact callback that
     * scheduleUpdate posted earlier.
     */
    private final Runnable avatarUpdater;
    ChatRepository repository;
    private long chatId;
    private ChatDialog chat;
    private ChatDetailsEditViewModel viewModel;
    private ImageView avatarView;
    private EditText nameInput;
    private EditText descriptionInput;
    private EditText linksInput;
    private ViewGroup detailsContainer;
    private EditText inviteLinkInput;
    private Spinner languageSpinner;
    private SwitchCompat publicSwitch;
    private SwitchCompat limitedSwitch;
    private Button saveButton;
    private View progressView;
    /**
     * Optional; onDismiss invokes it only when it is non-null.
     */
    private ClickListener dismissListener;

    public ChatDetailsDialog() {
        super();
        photoPicker = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), this::onPhotoUri);
        galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onGalleryResult);
        avatarUpdater = this::updateAvatarFromName;
    }

    private void updateLinks(final String text) {
        viewModel.updateSaveButton(buildFormState());
    }

    private void updateDescription(final String text) {
        viewModel.updateSaveButton(buildFormState());
    }

    private void updateName(final String text) {
        viewModel.updateSaveButton(buildFormState());
    }

    private void onAvatarClicked(final View v) {
        showAvatarOptions();
    }

    private void onPublicToggled(final CompoundButton buttonView, final boolean isChecked) {
        // The container is shown only when the switch is on and the chat is a channel, so turning
        // public on for a group leaves it hidden.
        ViewAnimations.animateVisibilityChange(detailsContainer, 200);
        setViewVisible(detailsContainer, isChecked && chat.isChannel());
        viewModel.updateSaveButton(buildFormState());
    }

    private void onLimitedToggled(final CompoundButton buttonView, final boolean isChecked) {
        viewModel.updateSaveButton(buildFormState());
    }

    /**
     * Draws initials only while currentAvatar reports no bitmap, so an image that was already
     * picked is not replaced.
     */
    private void updateAvatarFromName() {
        if (currentAvatar() == null) {
            generateAvatarFromName();
        }
    }

    private void onAvatarSourceChosen(final DialogInterface dialog,
                                      final int which) {
        // Index 0 is the first option built in showAvatarDialog, which picks from the gallery;
        // index 1 generates the avatar.
        if (which == 0) {
            pickImage();
        } else {
            generateAvatarFromName();
        }
    }

    private void showAvatarOptions() {
        // Asks how to change the avatar only when one exists; with none, it goes straight to
        // picking an image.
        if (currentAvatar() != null) {
            showAvatarDialog();
        } else {
            pickImage();
        }
    }

    private void onGalleryResult(final ActivityResult result) {
        // A cancelled result or an intent with no data is ignored.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }
        final Intent intent = result.getData();

        // Multi-item ClipData takes precedence, and only its first item is used; otherwise it
        // falls back to the intent's single data URI.
        if (intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {
            final Uri uri = intent.getClipData().getItemAt(0).getUri();
            cropAvatar(uri);
        } else {
            if (intent.getData() != null) {
                cropAvatar(intent.getData());
            }
        }
    }

    private void onPhotoUri(final Uri uri) {
        // A null URI means the picker closed without a choice.
        if (uri != null) {
            cropAvatar(uri);
        }
    }

    private void pickImage() {
        // Uses the system photo picker when the device has one; otherwise it sends a get-content
        // intent through galleryLauncher, and onGalleryResult handles the result.
        if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable()) {
            photoPicker.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        } else {
            final Intent intent = FileChooserUtils.createGetContentIntent("image/*", false);
            galleryLauncher.launch(intent);
        }
    }

    private void save() {
        // The save button stays hidden and the progress view visible until the next UiEvent,
        // because onViewModelEvent reverses both on every event.
        hideView(saveButton);
        showView(progressView);
        viewModel.saveChanges(buildFormState());
    }

    private void setAvatarBitmap(final Bitmap original) {
        // The cropped bitmap is wrapped in a LetterAvatarDrawable so that currentAvatar recognises
        // it and buildFormState sends it with the form.
        final LetterAvatarDrawable drawable =
                new LetterAvatarDrawable(requireContext(), original);
        drawable.setCircle();
        avatarView.setImageDrawable(drawable);
        viewModel.updateSaveButton(buildFormState());
    }

    private void generateAvatarFromName() {
        final String name = nameInput.getText().toString();
        // Initials come from the current text of the name field, not from the saved chat name.
        final String initials = InitialsFormatter.initials(name);
        final LetterAvatarDrawable drawable =
                new LetterAvatarDrawable(requireContext(), initials, name, null);
        drawable.setCircle();
        avatarView.setImageDrawable(drawable);
        viewModel.updateSaveButton(buildFormState());
    }

    private void showAvatarDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        final CharSequence[] options = new CharSequence[] {getString(R.string.pick_from_gallery),
                        getString(R.string.generate_avatar)};
        builder.setItems(options, this::onAvatarSourceChosen);
        builder.show();
    }

    /**
     * Static entry points forward text changes to the instance; only the invite-link path goes
     * through scheduleUpdate.
     */
    public static void onNameChanged(final ChatDetailsDialog dialog, final String text) {
        dialog.updateName(text);
    }

    public static void onInviteLinkChanged(final ChatDetailsDialog dialog,
                                                  final String text) {
        dialog.scheduleUpdate(text);
    }

    public static void onDescriptionChanged(final ChatDetailsDialog dialog,
                                             final String text) {
        dialog.updateDescription(text);
    }

    public static void onLinksChanged(final ChatDetailsDialog dialog,
                                                  final String text) {
        dialog.updateLinks(text);
    }

    private void cropAvatar(final Uri imageUri) {
        final Context context = requireContext();
        // The image is decoded on the calling thread. If decoding returns null, a toast is shown
        // instead of the crop dialog.
        final Bitmap bitmap = ChatRepository.decodeBitmapFromUri(context, imageUri);

        if (bitmap != null) {
            final CropDialogFragment fragment = new CropDialogFragment()
                    .setBitmap(bitmap)
                    .setOnCropped(this::setAvatarBitmap);
            fragment.show(getFragmentManager(), fragment.getDialogTag());
        } else {
            Toast.makeText(requireContext(), R.string.image_load_failed, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Returns the bitmap only when the drawable is a LetterAvatarDrawable; any other drawable counts as
     * no avatar.
     */
    private Bitmap currentAvatar() {
        final Bitmap bitmap;
        if (avatarView.getDrawable() instanceof LetterAvatarDrawable) {
            bitmap = ((LetterAvatarDrawable) avatarView.getDrawable()).getBitmap();
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    private ChatDetailsEditViewModel.EditParams buildFormState() {
        final boolean isPublic = publicSwitch.isChecked();
        final boolean isLimited = limitedSwitch.isChecked();
        final String title = nameInput.getText().toString();
        final String description = descriptionInput.getText().toString();
        final String links = linksInput.getText().toString();
        // The invite link is sent only for a public chat; with the switch off, the field text is
        // replaced by an empty string.
        final String invite = isPublic ? inviteLinkInput.getText().toString() : "";
        // The selected locale is mapped to a language name and then to an id. This needs a
        // selected ItemModel, which bindViews guarantees by filling the adapter and setting a
        // selection before the first call.
        final int language = LanguageCodeHelper.getLanguageId(LanguageCodeHelper.getLanguageName(((ItemModel) languageSpinner.getSelectedItem()).getLocale()));
        final Bitmap avatar = currentAvatar();
        return new ChatDetailsEditViewModel.EditParams(chatId, title, description, links, invite, isLimited, isPublic,
                language, avatar);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.chat_details_dialog;
    }

    @Override
    public String getFragmentTag() {
        return ChatDetailsDialog.class.getSimpleName();
    }

    @Override
    protected void initViews() {

        // When the chat is missing, loadChat has already dismissed the dialog, so no view model is
        // created and no views are bound.
        if (!loadChat()) {
            return;
        }

        initViewModel();
        bindViews();
    }

    private boolean loadChat() {
        // Reads the repository field and chatId, so both must be set before the views are
        // initialized.
        chat = repository.getDialogById(chatId);
        if (chat == null) {
            dismissDialog();
            return false;
        }
        return true;
    }

    private void initViewModel() {
        viewModel = new androidx.lifecycle.ViewModelProvider(this)
                .get(ChatDetailsEditViewModel.class);
        viewModel.init(chat);
        // The view model follows the fragment lifecycle, but its state is observed with the view
        // lifecycle owner so the observer ends with the view.
        getLifecycle().addObserver(viewModel);
        viewModel.getState().observe(getViewLifecycleOwner(), this::onViewModelEvent);
    }

    private void bindViews() {
        findView(R.id.cancel_button).setOnClickListener(this::onCancelClicked);
        avatarView = (ImageView) findView(R.id.avatar_view);
        nameInput = (EditText) findView(R.id.name_input);
        descriptionInput = (EditText) findView(R.id.description_input);
        linksInput = (EditText) findView(R.id.links_input);
        detailsContainer = (ViewGroup) findView(R.id.chat_details_container);
        inviteLinkInput = (EditText) findView(R.id.invite_link_input);
        languageSpinner = (Spinner) findView(R.id.language_spinner);
        publicSwitch = (SwitchCompat) findView(R.id.public_switch);
        limitedSwitch = (SwitchCompat) findView(R.id.limited_switch);
        saveButton = (Button) findView(R.id.save_button);
        progressView = findView(R.id.progress_view);

        // Each input is filled before its watcher is attached, so seeding the form does not
        // trigger updateSaveButton.
        nameInput.setText(chat.name);
        nameInput.addTextChangedListener(new TextInputWatcher(this));
        descriptionInput.setText(chat.description);
        descriptionInput.addTextChangedListener(new DescriptionWatcher(this));

        linksInput.setText(chat.links);
        linksInput.addTextChangedListener(new ChatSearchWatcher(this));
        inviteLinkInput.setText(chat.inviteLink);
        inviteLinkInput.addTextChangedListener(new InviteLinkWatcher(this));
        // Uses the same rule as onPublicToggled: the details container is visible only for a
        // public channel.
        if (!chat.isChannel() ||
                !chat.isPublic()) {
            hideView(detailsContainer);
        }

        ChatRequestFactory.buildChatRequest(chat)
                .into(avatarView)
                .load();
        avatarView.setOnClickListener(this::onAvatarClicked);

        // The checked state is set before the listener is attached for the same reason as the text
        // inputs.
        publicSwitch.setChecked(chat.isPublic());
        publicSwitch.setOnCheckedChangeListener(this::onPublicToggled);
        limitedSwitch.setChecked(chat.isLimited());
        limitedSwitch.setOnCheckedChangeListener(this::onLimitedToggled);
        // The limited switch and its label apply only to groups.
        if (!chat.isGroup()) {
            hideWithLabel(limitedSwitch, findView(R.id.limited_label));
        }

        final ArrayAdapter<ItemModel> adapter = new ArrayAdapter<>(
                requireContext(),
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(adapter);
        adapter.addAll(viewModel.loadLanguages());
        // The stored language code is turned into an adapter position, and the listener is
        // attached only after this selection.
        languageSpinner.setSelection(viewModel.findLanguageIndexByCode(chat.language));
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                viewModel.updateSaveButton(buildFormState());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        saveButton.setOnClickListener(this::onSaveClicked);
        // The original params are captured last, after every input, switch and the language are
        // seeded, so they reflect the unedited chat.
        viewModel.setOriginalParams(buildFormState());
    }

    private void onViewModelEvent(final UiEvent event) {
        // Every event first restores the save button and hides the progress view that save showed;
        // the cases below then adjust the result.
        hideView(progressView);
        showView(saveButton);
        switch (event.type) {
            case UPDATES_SUCCESS:
                dismissDialog();
                break;
            case SHOW_SAVE_BUTTON:
                // The payload must be a Boolean, and it decides the save button's visibility.
                setViewVisible(saveButton, (Boolean) event.payload);
                break;
            case ERROR_TITLE_EMPTY:
                nameInput.setError(getString(R.string.error_empty_title));
                break;
            case ERROR_WRONG_INVITE_LINK:
                inviteLinkInput.setError(getString(R.string.invite_link_invalid));
                break;
            case ERROR_INVITE_LINK_DUPLICATE:
                inviteLinkInput.setError(getString(R.string.invite_link_duplicate));
                break;
            case ERROR_UNKNOWN:
                // An unknown error reuses the image-load-failure message as a toast.
                showToast(R.string.image_load_failed);
                break;
        }
    }

    private void onSaveClicked(final View v) {
        save();
    }

    private void onCancelClicked(final View v) {
        dismissDialog();
    }

    /**
     * Returns this for chaining.
     */
    public ChatDetailsDialog setChatId(final long chatId) {
        this.chatId = chatId;
        return this;
    }

    public ChatDetailsDialog setDismissListener(ClickListener listener) {
        dismissListener = listener;
        return this;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // nameInput is null when loadChat failed and bindViews never ran. Removing the pending
        // avatarUpdater stops it from running after the view is gone.
        if (nameInput != null) {
            nameInput.removeCallbacks(avatarUpdater);
        }
    }

    private void scheduleUpdate(final String text) {
        viewModel.updateSaveButton(buildFormState());
        // Regenerate the initials avatar once typing pauses.
        nameInput.removeCallbacks(avatarUpdater);
        // Example: three changes 100 ms apart cancel each earlier post, so updateAvatarFromName
        // runs once, 400 ms after the last change.
        nameInput.postDelayed(avatarUpdater, 400);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener runs after the base class has handled the dismiss.
        if (dismissListener != null) {
            dismissListener.onClick();
        }
    }
}
