/*
 * Drives a screen that creates a chat, a group or a channel from one shared set of inputs split
 * across three tabs. Switching tabs saves the visible inputs as a draft for the old tab and
 * restores the new tab's draft, then shows or hides the option panels for that tab. A picked
 * avatar is decoded in onActivityResult and stored in a view model scoped to the creation
 * navigation graph. The observed bitmap then reaches the image view through a one-second coalesced
 * refresh. The create button packs a channel or group request into a bundle and navigates onward;
 * while the fragment is started, events on publisher topic 1020 open the resulting chat.
 */
package net.syronix.channels;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.tabs.TabLayout;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ChatLogger;
import unnamed.ConnectionBridge;
import unnamed.ChatCreateTabListener;
import unnamed.ChatCreateTextWatcher;
import unnamed.ChatRepository;
import unnamed.FileChooserUtils;
import unnamed.ToolbarPanel;
import unnamed.DisplayUtils;
import unnamed.LetterAvatarDrawable;
import unnamed.LocaleProvider;
import unnamed.LocalizedUrlSpec;
import unnamed.PublisherListener;
import unnamed.RequiredTextUtils;
import unnamed.IdProvider;
import unnamed.SignedRequest;
import unnamed.TaskAction;
import unnamed.UsernameTextWatcher;
import unnamed.ViewModelFactories;
import unnamed.ViewUtils;

public class ChatCreateFragment extends ChatCreateFragmentBase
	implements ChatSearchView.DataListener, AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Both the image picker and the document picker use this one request code, so onActivityResult
	 * handles their results the same way.
	 */
	public final static int REQUEST_AVATAR_PICK = R.id.request_code_base + 1;

	/**
	 * The username must be an ASCII letter followed by 4 to 63 letters, digits or underscores, 5
	 * to 64 characters in all. For example "a_123" matches, while "abcd" (too short) and "1abcd"
	 * (leading digit) do not.
	 */
	private static final Pattern USERNAME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{4,63}$");

	private ChatSearchView searchView;
	private View emptyStateView;
	private View submitButton;
	private ImageView avatarView;
	private EditText titleInput;
	private EditText descriptionInput;
	private EditText linkInput;
	private LinearLayout usernameContainer;
	private EditText usernameInput;
	private TextView errorLabel;
	private MaterialCheckedView publicCheckBox;
	private MaterialCheckedView commentsCheckBox;
	private View groupFieldsView;
	private View channelFieldsView;
	private ValueField localeField;
	private EditText searchInput;
	private ImageView clearButton;

	/**
	 * Mirrors the view model's bitmap LiveData through setAvatar; null means the placeholder image
	 * is shown.
	 */
	private Bitmap avatarBitmap;
	/**
	 * True while a delayed avatar repaint is queued, so at most one repaint is posted at a time.
	 */
	private boolean avatarRefreshPending = false;

	/**
	 * The tab index (0 chat, 1 group, 2 channel by the labels set in setupTabLabels), also used as
	 * the key into drafts.
	 */
	private int selectedTab = 0;
	/**
	 * Null means no locale has been chosen yet; updateLocaleText replaces null with the provider's
	 * locale.
	 */
	private Locale selectedLocale = null;
	/**
	 * One snapshot per tab index; a tab with no entry loads as a blank form.
	 */
	private Map<Integer, DraftState> drafts = new HashMap<>();

	ChatLogger logger;
	LocaleProvider localeProvider;
	ConnectionBridge navigator;
	IdProvider sessionState;
	ChatRepository chatController;

	private ChatCreateViewModel viewModel;

	LocaleChangeListener localePicker;

	/**
	 * A missing draft clears every field, unchecks both boxes and resets the locale to null, so
	 * updateLocaleText falls back to the provider default. The submit state is set here because
	 * the title watcher is attached only after the first selectTab in onViewCreated.
	 */
	private void loadDraft() {
		DraftState draft = drafts.get(selectedTab);
		titleInput.setText(draft != null ? draft.title : "");
		descriptionInput.setText(draft != null ? draft.description : "");
		linkInput.setText(draft != null ? draft.link : "");

		publicCheckBox.setChecked(draft != null && draft.isPublic);
		commentsCheckBox.setChecked(draft != null && draft.commentsEnabled);
		usernameInput.setText(draft != null ? draft.username : "");

		selectedLocale = draft != null ? draft.locale : null;
		updateLocaleText();
		setViewEnabled(submitButton, hasTitle());
	}

	/**
	 * Only in standalone mode on a non-tablet does this show a toolbar banner, whose left icon
	 * clears the navigator through navigateBack.
	 */
	private void requestStoragePermission() {
		if (!sessionState.isStandalone() || DisplayUtils.isTablet()) {
			return;
		}
		ToolbarPanel requester = new ToolbarPanel(this.requireActivity(), this.requireContext(), this.getView());
		requester
			.setTitleResource(R.string.chat_banner_message)
			.setLeftIcon(R.drawable.banner_icon)
			.setLeftListener(() -> navigateBack());
	}

	/**
	 * The remembered tab is selected before the listener is added, so the selection cannot call
	 * selectTab before this view's input fields are looked up.
	 */
	private void setupTabs(View root) {
		TabLayout tabs = root.findViewById(R.id.tabs);
		setupTabLabels(tabs);
		TabLayout.Tab tab = tabs.getTabAt(selectedTab);
		if (tab != null) {
			tab.select();
		}
		tabs.addOnTabSelectedListener(new ChatCreateTabListener(this));
	}

	private void saveDraft() {
		String title = titleInput.getText().toString();
		// The description is stored trimmed while the other texts are stored raw, so switching
		// tabs back trims the description.
		String description = getDescription();
		String link = linkInput.getText().toString();
		String username = usernameInput.getText().toString();
		boolean isPublic = publicCheckBox.isChecked();
		boolean commentsEnabled = commentsCheckBox.isChecked();
		DraftState draft = new DraftState(title, description, link, username, isPublic, commentsEnabled, selectedLocale);
		drafts.put(selectedTab, draft);
	}

	private void setViewEnabled(View view, boolean enabled) {
		if (view == null) {
			return;
		}
		view.setEnabled(enabled);
	}

	/**
	 * The query is trimmed first. Three or more characters are passed on to chatController. One or
	 * two characters on the search list show the empty state, so "  ab " becomes "ab" (length 2)
	 * and hides the results. A null or blank query does nothing.
	 */
	private void handleSearchQuery(String query, int messageId) {
		if (query != null) {
			query = query.trim();
		}
		if (query != null && query.length() >= 3) {
			chatController.setUserPrivilege(query, messageId);
			return;
		}
		if (!TextUtils.isEmpty(query) && messageId == R.id.chat_search) {
			onDataReceived(null);
		}
	}

	private void navigateBack() {
		navigator.clear();
	}

	private void selectTab(int tab) {
		// The draft must be saved before selectedTab changes, or the old tab's inputs would be
		// filed under the new tab's key.
		saveDraft();
		selectedTab = tab;
		loadDraft();

		if (groupFieldsView != null) {
			groupFieldsView.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
		}
		if (channelFieldsView != null) {
			// Tab 0 shows the group panel; tabs 1 and 2 share the channel panel. The public box
			// shows only on tab 1 and the comments box only on tabs 1 and 2.
			channelFieldsView.setVisibility((tab == 1 || tab == 2) ? View.VISIBLE : View.GONE);
		}
		if (publicCheckBox != null) {
			publicCheckBox.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
		}
		if (commentsCheckBox != null) {
			commentsCheckBox.setVisibility(tab == 0 ? View.GONE : View.VISIBLE);
		}

		if (usernameContainer != null) {
			// Posted to the view's queue, so it runs after this method returns and reads the
			// comments box state that loadDraft restored.
			usernameContainer.post(() -> updateUsernameVisibility(tab));
		}

		if (titleInput != null) {
			int labelRes = R.string.chat_name_hint;
			if (tab == 1) {
				labelRes = R.string.group_name_hint;
			} else if (tab == 2) {
				labelRes = R.string.channel_name_hint;
			}
			// The hint is chosen per tab (1 group, 2 channel, otherwise chat) and marked as
			// required.
			CharSequence label = RequiredTextUtils.requiredLabelRes(getResources(), labelRes, true);
			titleInput.setHint(label);
		}
	}

	private void clearAvatar() {
		// Clearing the view model's bitmap also reaches setAvatar through the LiveData observer;
		// the direct refresh here covers the window before that happens.
		viewModel.setBitmap(null);
		scheduleAvatarRefresh();
		setViewEnabled(submitButton, hasTitle());
	}

	private void updateAvatarView(Context context) {
		if (avatarView == null || titleInput == null || context == null) {
			return;
		}

		if (avatarBitmap != null) {
			LetterAvatarDrawable drawable = new LetterAvatarDrawable(context, avatarBitmap);
			avatarView.setImageDrawable(drawable);
		} else {
			avatarView.setImageResource(R.drawable.avatar_placeholder);
		}
		// The flag is cleared even when nothing is drawn, so the next scheduleAvatarRefresh can
		// post again.
		avatarRefreshPending = false;
	}

	private void scheduleAvatarRefresh() {
		// Calls are coalesced: typing several title characters within one second gives a single
		// repaint 1000 ms after the first call.
		if (avatarView == null || avatarRefreshPending) {
			return;
		}
		avatarRefreshPending = true;
		avatarView.postDelayed(avatarRefreshTask, 1000L);
	}

	private void focusUsername(View view) {
		usernameInput.requestFocus();
		ViewUtils.showKeyboard(getContext(), usernameInput);
	}

	private void showAvatarOptions() {
		Context context = getActivity();
		Resources resources = context == null ? null : context.getResources();
		if (resources == null) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		CharSequence[] items;
		// The remove entry is offered only when an avatar exists. Item positions must stay in step
		// with onAvatarOptionSelected: 0 image, 1 file, 2 remove.
		if (avatarBitmap == null) {
			items = new CharSequence[]{
					resources.getString(R.string.choose_image),
					resources.getString(R.string.choose_file)
			};
		} else {
			items = new CharSequence[]{
					resources.getString(R.string.choose_image),
					resources.getString(R.string.choose_file),
					resources.getString(R.string.remove_image)
			};
		}

		builder.setItems(items, this::onAvatarOptionSelected);
		builder.show();
	}

	/**
	 * Called on every username edit; the text is ignored and any shown username error is hidden.
	 */
	private void onSearchQueryChanged(String query) {
		hideError();
	}

	private void pickLocale(Locale current) {
		localePicker.onLocaleChanged(
				this,
				NavHostFragment.findNavController(this),
				current,
				this::onLocaleSelected
		);
	}

	private void selectTabFromTab(TabLayout.Tab tab) {
		selectTab(tab.getPosition());
	}

	/**
	 * Events 13 and 18 are handled the same way: a ChatDialog payload opens that chat, and any
	 * other payload shows a failure toast. Other event codes are ignored, as is every event once
	 * the fragment is detached.
	 */
	private void onChatEvent(int event, int chatId, Object payload) {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		if (event == 13) {
			if (payload instanceof ChatDialog) {
				openChat((ChatDialog) payload);
			} else {
				Toast.makeText(activity, R.string.chat_create_failed, Toast.LENGTH_SHORT).show();
			}
		} else if (event == 18) {
			if (payload instanceof ChatDialog) {
				openChat((ChatDialog) payload);
			} else {
				Toast.makeText(activity, R.string.chat_create_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void onSearchSubmitted(String query) {
		handleSearchQuery(query, R.id.chat_search);
		// The clear button is hidden while the search text is empty.
		setViewHidden(clearButton, TextUtils.isEmpty(query));
	}

	private void clearSearch(View view) {
		searchInput.setText("");
	}

	private void updateCommentsVisibility(View view) {
		// This uses the same rule as updateUsernameVisibility: the username row shows only on tab
		// 2 with comments checked.
		usernameContainer.setVisibility(commentsCheckBox.isChecked() && selectedTab == 2 ? View.VISIBLE : View.GONE);
	}

	private void setupTabLabels(TabLayout tabs) {
		if (tabs == null) {
			return;
		}
		// Only the first three tabs get new labels; any further tab keeps the text from the
		// layout.
		for (int i = 0; i < tabs.getTabCount(); i++) {
			TabLayout.Tab gVar = tabs.getTabAt(i);
			if (gVar == null) {
				continue;
			}
			if (i == 0) {
				gVar.setText(R.string.tab_chat);
			} else if (i == 1) {
				gVar.setText(R.string.tab_group);
			} else if (i == 2) {
				gVar.setText(R.string.tab_channel);
			}
		}
	}

	private void updateLocaleText() {
		if (localeField == null) {
			return;
		}

		if (selectedLocale == null) {
			// Writing the default back into selectedLocale means a later createChat sends a
			// concrete locale instead of null, but only when the locale field exists.
			selectedLocale = localeProvider.getLocale();
		}

		String label = selectedLocale.getDisplayName();
		localeField.setText(label);
	}

	private boolean hasTitle() {
		// The title is trimmed, so a whitespace-only title keeps the create button disabled.
		return getTitle().length() >= 1;
	}

	private void onLocaleSelected(Locale locale) {
		selectedLocale = locale;
		updateLocaleText();
	}

	// Entry points used by the tab and text-watcher listener classes.
	public static void onTabSelected(ChatCreateFragment fragment, TabLayout.Tab tab) {
		fragment.selectTabFromTab(tab);
	}

	public static void onSearchTextChanged(ChatCreateFragment fragment, String text) {
		// Reached from the search text watcher on each change of the search input.
		fragment.onSearchSubmitted(text);
	}

	public static void onUsernameTextChanged(ChatCreateFragment fragment, String text) {
		// Reached from the username text watcher.
		fragment.onSearchQueryChanged(text);
	}

	@Override
	public void onActivityResult(int requestCode, int result, Intent data) {
		super.onActivityResult(requestCode, result, data);

		// Cancelled or failed pickers are ignored.
		if (result != Activity.RESULT_OK) {
			return;
		}

		if (requestCode == REQUEST_AVATAR_PICK && data != null) {
			try {
				Uri uri = data.getData();
				Bitmap bitmap = ChatRepository.decodeBitmapFromUri(getActivity(), uri);
				// An unreadable image is logged and the previous avatar is kept.
				if (bitmap == null) {
					logger.log("Chat", "unable to read avatar image from \"" + uri + "\"");
					return;
				}

				// Storing the bitmap in the graph-scoped view model keeps it after this fragment
				// navigates to the avatar editor. The bundle names the view model class and the
				// graph id.
				viewModel.setBitmap(bitmap);

				Bundle bundle = new Bundle();
				bundle.putSerializable("VIEW_MODEL_CLASS", ChatCreateViewModel.class);
				bundle.putInt("NAV_BACK_STACK", R.id.chat_create_graph);
				navigateTo(R.id.avatar_editor, bundle);
			} catch (OutOfMemoryError err) {
				logger.log("Chat", "unable to process avatar image: out of memory");
				System.gc();
				FragmentActivity activity = getActivity();
				if (activity != null) {
					Toast toast = Toast.makeText(activity, R.string.out_of_memory, Toast.LENGTH_LONG);
					if (toast != null) {
						toast.show();
					}
				}
			}
		}
	}

	@Override
	public void onDataReceived(List<ChatUser> users) {
		// A null list counts as zero users, which shows the empty state and hides the list.
		int count = users == null ? 0 : users.size();
		if (emptyStateView != null) {
			emptyStateView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
		}
		if (searchView != null) {
			searchView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat_create, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		setTitleRes(R.string.create_chat_title);
		// The activity is asked to run its task only when it implements TaskAction.
		if (getActivity() instanceof TaskAction) {
			((TaskAction) getActivity()).execute();
		}
		// Repaints now, in case the bitmap changed while the fragment was stopped.
		updateAvatarView(getContext());
		// Paired with the unsubscribe in onStop, so chat events arrive only while the fragment is
		// started.
		Publisher.subscribe(1020, chatUpdateListener);
	}

	@Override
	public void onStop() {
		super.onStop();
		Publisher.unsubscribe(1020, chatUpdateListener);
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		int id = v.getId();
		if (id == R.id.create_button) {
			createChat();
		} else if (id == R.id.avatar) {
			showAvatarOptions();
		} else if (id == R.id.language) {
			pickLocale(selectedLocale);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatUser user = searchView.getUser(position);
		// Users without a login are ignored; others are passed to removeUser.
		if (user == null || user.login == null) {
			return;
		}
		chatController.removeUser(user);
	}

	private void navigateTo(int destinationId, Bundle args) {
		NavHostFragment.findNavController(this).navigate(destinationId, args);
	}

	private void updateUsernameVisibility(int tabIndex) {
		View container = usernameContainer;
		boolean commentsVisible = commentsCheckBox != null && commentsCheckBox.isChecked();
		// Assumes usernameContainer is non-null; selectTab checks this before posting the call.
		container.setVisibility(tabIndex == 2 && commentsVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onViewCreated(View view, Bundle state) {
		requestStoragePermission();
		setupTabs(view);

		// The view model is scoped to the creation graph's back stack entry, so every destination
		// in that graph that asks for it with this owner gets the same instance.
		NavBackStackEntry backEntry = NavHostFragment.findNavController(this).getBackStackEntry(R.id.chat_create_graph);
		ViewModelProvider.Factory factory = ViewModelFactories.create(requireContext(), backEntry);
		viewModel = new ViewModelProvider(backEntry, factory).get(ChatCreateViewModel.class);

		emptyStateView = view.findViewById(R.id.empty_list);
		searchView = view.findViewById(R.id.chat_search);
		if (searchView != null) {
			searchView.setMql5Chat(chatController);
		}

		if (searchView != null) {
			searchView.setOnItemClickListener(this);
			searchView.setOnDataListener(this);
		}

		submitButton = view.findViewById(R.id.create_button);
		if (submitButton != null) {
			submitButton.setOnClickListener(this);
		}

		avatarView = view.findViewById(R.id.avatar);

		titleInput = view.findViewById(R.id.chat_title);
		// The visible-password variation keeps most keyboards from offering suggestions.
		// setFilters replaces any filters set in the layout, such as a maximum length.
		titleInput.setInputType(InputType.TYPE_CLASS_TEXT
			| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		titleInput.setFilters(new InputFilter[]{
				(source, start, end, dest, dstart, dend) -> filterTitleInput(source, start, end, dest, dstart, dend)
		});
		descriptionInput = view.findViewById(R.id.chat_description);
		linkInput = view.findViewById(R.id.chat_links);
		usernameContainer = view.findViewById(R.id.username_layout);
		usernameInput = view.findViewById(R.id.username);
		errorLabel = view.findViewById(R.id.username_error);
		publicCheckBox = view.findViewById(R.id.public_chat);
		commentsCheckBox = view.findViewById(R.id.comments);
		groupFieldsView = view.findViewById(R.id.chat_options);
		channelFieldsView = view.findViewById(R.id.channel_options);
		localeField = view.findViewById(R.id.language);
		searchInput = view.findViewById(R.id.search_input);
		clearButton = view.findViewById(R.id.search_clear);

		// This runs only after every field is found, since saveDraft and loadDraft dereference the
		// inputs. It reapplies the stored tab's visibility and hint to the new view.
		selectTab(selectedTab);
		handleSearchQuery(null, R.id.chat_search);

		if (titleInput != null) {
			titleInput.addTextChangedListener(titleWatcher);
		}
		if (descriptionInput != null) {
			descriptionInput.addTextChangedListener(descriptionWatcher);
		}
		if (avatarView != null) {
			avatarView.setOnClickListener(this);
		}
		if (localeField != null) {
			localeField.setOnClickListener(this);
		}
		// These lookups and listener calls assume the layout contains the search input, clear
		// button and comments box; unlike the fields above, they have no null check.
		searchInput.addTextChangedListener(new ChatCreateTextWatcher(this));
		clearButton.setOnClickListener(this::clearSearch);
		commentsCheckBox.setOnClickListener(this::updateCommentsVisibility);

		setupListeners();
		updateLocaleText();

		// LiveData delivers its current value when observation starts, so an avatar set before
		// returning from the editor appears at once.
		viewModel.getBitmapLiveData().observe(getViewLifecycleOwner(), this::setAvatar);
	}

	private void createChat() {
		String title = titleInput == null ? "" : titleInput.getText().toString();
		String description = getDescription();
		boolean isPublic = publicCheckBox != null && publicCheckBox.isChecked();
		boolean commentsEnabled = commentsCheckBox != null && commentsCheckBox.isChecked();
		List<URI> links = parseUris(linkInput == null ? null : linkInput.getText().toString());

		// An empty username always passes, and the pattern is enforced only when comments are
		// enabled.
		boolean usernameValid = TextUtils.isEmpty(usernameInput.getText())
			|| USERNAME_PATTERN.matcher(usernameInput.getText()).matches();

		if (commentsEnabled && !usernameValid) {
			showError();
			return;
		}

		hideError();

		Bundle bundle = new Bundle();
		// Only tab 2 builds a channel request, which includes the username. Tabs 0 and 1 both
		// build a group request carrying the public flag. The avatar is not put in the bundle.
		if (selectedTab == 2) {
			SignedRequest channel = new SignedRequest(
				title,
				description,
				commentsEnabled,
				links,
				usernameInput.getText().toString(),
				selectedLocale
			);
			bundle.putSerializable("channel", channel);
		} else {
			LocalizedUrlSpec group = new LocalizedUrlSpec(title, description, commentsEnabled, isPublic,
				links, selectedLocale);
			bundle.putSerializable("group", group);
		}

		navigateTo(R.id.chat_creating, bundle);
	}

	private void setAvatar(Bitmap bitmap) {
		avatarBitmap = bitmap;
		scheduleAvatarRefresh();
		setViewEnabled(submitButton, hasTitle());
	}

	private void openChat(ChatDialog dialog) {
		Bundle args = new Bundle();
		args.putLong("chat_id", dialog.id);
		NavOptions.Builder builder = new NavOptions.Builder();
		// On tablets the navigator is cleared and the chat opens in a panel. On phones the back
		// stack is popped to the root destination, keeping the root, so the creation screens are
		// removed.
		if (DisplayUtils.isTablet()) {
			navigator.clear();
		} else {
			builder.setPopUpTo(sessionState.getRootDestination(), false);
		}

		int destination = DisplayUtils.isTablet() ? R.id.chat_dialog_panel : R.id.chat_dialog;
		navigator.navigateWithOptions(destination, R.id.chat_messages, args, builder.build());
	}

	private void setupListeners() {
		usernameContainer.setOnClickListener(this::focusUsername);
		usernameInput.addTextChangedListener(new UsernameTextWatcher(this));
	}

	private void refreshAvatar() {
		// Skips the repaint when an earlier direct updateAvatarView, such as the one in onStart,
		// already cleared the flag.
		if (!avatarRefreshPending) {
			return;
		}
		updateAvatarView(getContext());
	}

	private void showError() {
		showView(errorLabel);
	}

	private void hideError() {
		hideView(errorLabel);
	}

	private String getDescription() {
		return descriptionInput == null ? "" : descriptionInput.getText().toString().trim();
	}

	private String getTitle() {
		return titleInput == null ? "" : titleInput.getText().toString().trim();
	}

	/**
	 * Splits the text on spaces and commas and skips empty pieces; a piece that URI.create rejects
	 * is dropped silently. For example "a.com, b c" yields three URIs: "a.com", "b" and "c".
	 */
	private List<URI> parseUris(String value) {
		List<URI> uris = new ArrayList<>();
		if (value == null) {
			return uris;
		}

		StringBuilder part = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch != ' ' && ch != ',') {
				part.append(ch);
				continue;
			}
			if (part.length() > 0) {
				try {
					uris.add(URI.create(part.toString()));
				} catch (Exception ignored) {
				} finally {
					part = new StringBuilder();
				}
			}
		}

		// The last piece has no separator after it, so it is flushed after the loop.
		if (part.length() > 0) {
			try {
				uris.add(URI.create(part.toString()));
			} catch (Exception ignored) {
			}
		}
		return uris;
	}

	/**
	 * Holds the form inputs of one tab; the fields are read directly by loadDraft.
	 */
	private class DraftState {
		private String title;
		private String description;
		private String link;
		private String username;
		private boolean isPublic;
		private boolean commentsEnabled;
		private Locale locale;

		public DraftState(String title, String description, String link, String username, boolean isPublic, boolean commentsEnabled, Locale locale) {
			this.title = title;
			this.description = description;
			this.link = link;
			this.username = username;
			this.isPublic = isPublic;
			this.commentsEnabled = commentsEnabled;
			this.locale = locale;
		}
	}

	/**
	 * Kept in one final field so that subscribe and unsubscribe receive the same listener
	 * instance.
	 */
	private final PublisherListener chatUpdateListener = this::onChatEvent;

	private final TextWatcher titleWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Each title edit updates the create button and queues a coalesced avatar repaint.
			setViewEnabled(submitButton, hasTitle());
			scheduleAvatarRefresh();
		}
	};

	// Rejects input that contains punctuation or symbol characters.
	private static CharSequence filterTitleInput(CharSequence source, int start, int end, Spanned dest,
	                                             int dstart, int dend) {
		// Deletions arrive as an empty source and are returned unchanged.
		if (source.equals("")) {
			return source;
		}
		// The whole inserted text is dropped if any character matches. Pasting "Team-A" inserts
		// nothing, while "Team A" passes because the space is not in the set.
		Matcher matcher = Pattern.compile("[$&+,:;=\\\\?@#|/'\"<>\\[\\]_.^*()%!-]").matcher(source);
		if (matcher.find()) {
			return "";
		}
		return source;
	}

	private final TextWatcher descriptionWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// This recomputes from the title alone, so editing the description does not change the
			// result.
			setViewEnabled(submitButton, hasTitle());
		}
	};

	/**
	 * A single Runnable instance, which scheduleAvatarRefresh posts with a one-second delay.
	 */
	private final Runnable avatarRefreshTask = this::refreshAvatar;

	private void onAvatarOptionSelected(DialogInterface dialog, int which) {
		// Both pickers return through REQUEST_AVATAR_PICK; the document picker is limited to image
		// MIME types.
		if (which == 0) {
			FileChooserUtils.openImagePicker(this, REQUEST_AVATAR_PICK);
		} else if (which == 1) {
			FileChooserUtils.openDocumentPicker(this, REQUEST_AVATAR_PICK, "image/*");
		} else if (which == 2) {
			clearAvatar();
		}
	}
}
