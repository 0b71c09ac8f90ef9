package net.syronix.channels;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import javax.inject.Inject;

import net.syronix.channels.adapters.CustomViewPager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import unnamed.ChannelForm;
import unnamed.ChatChannelRepository;
import unnamed.ChatLogger;
import unnamed.ChatRepository;
import unnamed.ChatUserItem;
import unnamed.ConnectionBridge;
import unnamed.CropDialogFragment;
import unnamed.FileChooserUtils;
import unnamed.GroupForm;
import unnamed.IdProvider;
import unnamed.ImageCallback;
import unnamed.LocaleProvider;
import androidx.navigation.NavOptions;
import unnamed.ToolbarPanel;
import unnamed.PrivateForm;
import unnamed.PublisherListener;
import unnamed.TabSelectedListener;
import unnamed.TaskExecutor;
import unnamed.ViewPagerAdapter;
import unnamed.TabletLayoutStatus;

/**
 * Screen for creating a channel, group or private chat, one pager page per TabType, with a shared
 * image pick and crop flow for channel and group avatars.
 */
public class ChatCreateFragmentNew extends ChatCreateHiltFragmentBase {

    private ChannelForm channelForm;
    private GroupForm groupForm;

    @Inject IdProvider session;

    @Inject ConnectionBridge navController;
    @Inject TabletLayoutStatus permissionChecker;
    @Inject ChatLogger appSettings;
    @Inject ChatRepository imageHelper;
    @Inject ChatChannelRepository fileManager;
    @Inject LocaleProvider localeProvider;
    @Inject LocaleChangeListener notifier;
    @Inject TaskExecutor chatStorage;

    private ChatUsersViewModel usersViewModel;

    private View rootView;
    private CustomViewPager pager;
    private ViewPagerAdapter pagerAdapter;

    /**
     * Form waiting for the next cropped image; set before the picker opens and cleared after one
     * delivery, so each pick feeds only the form that asked for it.
     */
    private ImageCallback pendingImageCallback;
    /**
     * Both launchers are registered as field initialisers, so they exist before the fragment is
     * created, which registration of result callbacks requires.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickImageLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
            this::onImageUriPicked
    );

    private ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::onImagePicked
    );

    private PrivateForm privateForm;

    private final PublisherListener publisherListener = this::onPublisherEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_chat, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Publisher events for 1020 are handled only between o1 and p1; p1 unsubscribes the same
        // listener instance, so the field must stay final and not be replaced by a new lambda.
        Publisher.subscribe(1020, publisherListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        Publisher.unsubscribe(1020, publisherListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        // Order matters: the view model must exist before setupPager, because the private page's
        // form is built with usersViewModel and would receive null otherwise.
        checkPermissions();
        setupViewModel();
        setupTabListener();
        setupPager();
    }

    private void setupPager() {
        pager = (CustomViewPager) findView(R.id.create_chat_pager);
        // Swiping is off, so pages change only through the tab listener calling selectTab.
        pager.setSwipeEnabled(false);
        pagerAdapter = new ViewPagerAdapter();
        // Pages are added in TabType declaration order, so tab position i shows
        // TabType.values()[i]; reordering the enum reorders the pages.
        for(int i = 0; i < TabType.values().length; i++) {
            pagerAdapter.addView(createTabView(TabType.values()[i]));
        }
        pager.setAdapter(pagerAdapter);
    }

    private View createTabView(TabType mode) {

        View view;
        switch (mode) {
            case CHANNEL: {
                view = View.inflate(getContext(), R.layout.create_chat_channel_page, null);
                channelForm = new ChannelForm(getContext(), getActivity(), view, imageHelper, localeProvider, chatStorage, fileManager)
                        .setOnSubmit(this::openChannelImagePicker);
                break;
            }
            case GROUP: {
                view = View.inflate(getContext(), R.layout.create_chat_group_page, null);
                groupForm = new GroupForm(getContext(), getActivity(), view, imageHelper, localeProvider, chatStorage, fileManager)
                        .setOnSubmit(this::openGroupImagePicker);
                break;
            }
            // Every type other than CHANNEL and GROUP, which today is PRIVATE, gets the private
            // page.
            default:
                view = View.inflate(getContext(), R.layout.create_chat_private_page, null);
                privateForm = new PrivateForm(getContext(), view, usersViewModel);
                break;
        }


        return view;
    }

    private void setupTabListener() {
        TabLayout layout = rootView.findViewById(R.id.create_chat_tabs);
        layout.addOnTabSelectedListener(new TabSelectedListener(this));
    }

    private void checkPermissions() {
        // Only the standalone phone layout has its own toolbar, as in ChatCreateFragment.
        if (session.isStandalone() && !permissionChecker.isActive()) {
            new ToolbarPanel(requireActivity(), requireContext(), getView())
                    .setTitleResource(R.string.chat_banner_message)
                    .setLeftIcon(R.drawable.banner_icon)
                    .setLeftListener(this::onPermissionDenied);
        }
    }

    private void setupViewModel() {
        usersViewModel = new ViewModelProvider(this)
                .get(ChatUsersViewModel.class);
        getLifecycle().addObserver(usersViewModel);
        usersViewModel.getState().observe(getViewLifecycleOwner(), this::onUsersStateChanged);
    }

    private void openChannelImagePicker() {
        startImagePick(channelForm);
    }

    private void openGroupImagePicker() {
        startImagePick(groupForm);
    }

    // Entry point for the tab listener, which lives outside this class
    public static void dispatchTabSelected(ChatCreateFragmentNew fragment, TabLayout.Tab tab) {
        fragment.selectTab(tab);
    }

    private void selectTab(TabLayout.Tab tab) {
        // The tab position is used directly as the page index, which relies on tabs and pages
        // sharing the TabType order.
        pager.setCurrentItem(tab.getPosition());
    }

    private void applyPendingImage(Bitmap bitmap) {
        // A null bitmap is passed on as well, so the form also hears about a cancelled crop; the
        // callback is cleared either way so a later crop cannot reach it.
        if (pendingImageCallback != null)
            pendingImageCallback.accept(bitmap);
        pendingImageCallback = null;
    }

    private void onPermissionDenied() {
        navController.clear();
    }

    private void onUsersStateChanged(ChatUsersState state) {
        switch (state.type) {
            case SEARCH_USERS_LOADED: {
                // The payload is an untyped List, cast to ChatUserItem elements inside showUsers.
                showUsers((List) state.data);
                break;
            }

            case CREATE_CHAT_BANNED: {
                showToastRes(R.string.create_chat_banned);
                break;
            }
        }
    }

    /**
     * Event 18 reports the create result: a ChatDialog on success, param -13 for an invite link
     * error, anything else a generic failure. Events 16 and 13 report opening a chat, with -9 as
     * the failure code.
     */
    private void onPublisherEvent(int pub, int param, Object item) {
        if (pub == 18) {
            if (item instanceof ChatDialog) {
                openChatDialog((ChatDialog) item);
            } else if (-13 == param) {
                showToastRes(R.string.invite_link_error);
            } else {
                showToastRes(R.string.create_chat_failed);
            }
        } else if (pub == 16) {
            if (param == -9) {
                showToastRes(R.string.open_chat_failed);
            }
        } else if (pub == 13) {
            if (item instanceof ChatDialog) {
                openChatDialog((ChatDialog) item);
            } else if (param == -9) {
                showToastRes(R.string.open_chat_failed);
            }
        }
    }

    private void openChatDialog(ChatDialog chatDialog) {
        Bundle args = new Bundle();
        args.putLong("chat_id", chatDialog.id);
        NavOptions.Builder builder = new NavOptions.Builder();
        // When not authorized, the back stack is popped to the session destination, leaving the
        // new chat above it; the authorized branch drops the connection before navigating.
        if (!permissionChecker.isActive()) {
            builder.setPopUpTo(session.getRootDestination(), false);
        } else {
            navController.clear();
        }
        // isAuthorized is read a second time here, so a change between the two reads could pick a
        // destination not matching the branch above.
        final int newNavigationItem = permissionChecker.isActive() ? R.id.content_right :
                R.id.content;
        navController.navigateWithOptions(newNavigationItem, R.id.nav_chat_messages, args, builder.build());
    }

    private void onImagePicked(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Intent data = result.getData();
            // Multi-select clip data takes priority and only its first item is used; single
            // results arrive in getData instead.
            if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                loadAndCropImage(data.getClipData().getItemAt(0).getUri());
            } else if (data.getData() != null) {
                loadAndCropImage(data.getData());
            }
        }
    }

    private void onImageUriPicked(Uri uri) {
        if (uri != null) {
            loadAndCropImage(uri);
        }
    }

    private void loadAndCropImage(Uri uri) {
        // Decoding happens on the calling thread; a null bitmap means the URI could not be read
        // and produces a toast instead of the crop dialog.
        Bitmap bitmap = ChatRepository.decodeBitmapFromUri(getContext(), uri);
        if (bitmap != null) {
            CropDialogFragment fragment = new CropDialogFragment()
                    .setBitmap(bitmap)
                    .setOnCropped(this::applyPendingImage);
            fragment.show(getChildFragmentManager(), fragment.getDialogTag());
        } else {
            showToastRes(R.string.image_load_failed);
        }
    }

    private void startImagePick(ImageCallback callback) {
        pendingImageCallback = callback;
        launchImagePicker();
    }

    private void showUsers(List<ChatUserItem> users) {
        privateForm.setUsers(users);
    }

    private void launchImagePicker() {
        // The system photo picker is preferred; otherwise a GET_CONTENT chooser restricted to
        // image MIME types is used, with single selection.
        if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable()) {
            pickImageLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build()
            );
        } else {
            Intent intent = FileChooserUtils.createGetContentIntent("image/*", false);
            activityResultLauncher.launch(intent);
        }
    }
    
    private enum TabType {
        CHANNEL, GROUP, PRIVATE
    }
}
