/*
 * Feeds one RecyclerView list that mixes chat dialogs, push-notification groups and section
 * headers, built on SelectableListAdapter. View type 1 is a header bound by HeaderViewHolder;
 * every other item goes through DialogViewHolder. DialogViewHolder fills title, avatar, last
 * message, time and unread state, and wires swipe actions through one shared SwipeManager. The
 * identity and content checks let the base adapter tell moved rows from changed ones.
 * ChangePayload values let callers redraw just the avatar, title or unread mark. One selected item
 * is kept here and re-applied on every bind.
 */
package net.syronix.channels;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.syronix.channels.helpers.swipe.SwipeManager;
import net.syronix.channels.helpers.swipe.SwipeRevealLayout;

import unnamed.CategoryIcons;
import unnamed.ChatRepository;
import unnamed.ChatRequestFactory;
import unnamed.ChatTitles;
import unnamed.ContactList;
import unnamed.DateFormatter;
import unnamed.HeaderItem;
import unnamed.ItemSelectionListener;
import unnamed.SelectableListAdapter;
import unnamed.SwipeActionListener;
import unnamed.SwipeActionsConfig;
import unnamed.TextSetter;

public class DialogAdapter extends SelectableListAdapter<Object, DialogAdapter.DialogViewHolder> {
	/**
	 * Partial-update markers read by bindItemWithPayload; only the first payload of a change is
	 * examined.
	 */
	public enum ChangePayload {
		ICON, USER, UNREAD_MARK
	}
	private final NotificationsBase mNotifications;
	private final ContactList mAccessChecker;
	private final ChatRepository mUserRepository;
	/**
	 * Cleared by disableStatus; when false, bindUnread hides the state view and leaves it hidden.
	 */
	private boolean mStatusEnabled = true;

	/**
	 * Shared by all rows and keyed by the chat id as a string or the push title, so a row's bind
	 * and close calls must use the same key.
	 */
	private final SwipeManager mSwipeManager = new SwipeManager();
	private SwipeActionsConfig mSwipeConfig;
	private SwipeActionListener<Object> mActionListener;
	private ItemSelectionListener<Object> mItemClickListener;
	private Object mSelectedItem;

	public DialogAdapter(ChatRepository userRepository, NotificationsBase notifications,
		ContactList accessChecker) {
		mUserRepository = userRepository;
		mNotifications = notifications;
		mAccessChecker = accessChecker;
		mSwipeManager.setOpenOnlyOne(true);
	}

	/**
	 * Chats match on id and push groups on category plus group, so the highlight survives the item
	 * being replaced by a fresh copy. A null selection or items of different kinds give false.
	 */
	private boolean isSelectedItem(Object item) {
		if (mSelectedItem instanceof ChatDialog && item instanceof ChatDialog) {
			return ((ChatDialog) item).id == ((ChatDialog) mSelectedItem).id;
		} else if (mSelectedItem instanceof PushDialogItem && item instanceof PushDialogItem) {
			return ((PushDialogItem) mSelectedItem).getCategory().equals(((PushDialogItem) item).getCategory())
				&& ((PushDialogItem) mSelectedItem).getGroup()
				.equals(((PushDialogItem) item).getGroup());
		}
		return false;
	}

	/**
	 * The selection is stored before the listener runs, so the listener already sees the new
	 * selected item.
	 */
	private void onItemClicked(Object item, DialogViewHolder view, View v) {
		selectItem(item, view.itemView);
		if (mItemClickListener != null) {
			mItemClickListener.onItemClick(item);
		}
	}

	private void selectItem(Object item, View view) {
		mSelectedItem = item;
		if (view != null) {
			((ViewGroup) view.getParent()).dispatchSetSelected(false);
			view.setSelected(true);
		}
	}

	@Override
	protected boolean areContentsTheSame(Object item1, Object item2) {
		// Two chats count as unchanged only if every shown field matches, muted state and flags
		// included. avatarHash is an array, so Arrays.equals compares it by content.
		if (item1 instanceof ChatDialog && item2 instanceof ChatDialog) {
			ChatDialog dialog1 = (ChatDialog) item1;
			ChatDialog dialog2 = (ChatDialog) item2;
			return dialog1.time == dialog2.time
				&& dialog1.totalUsers == dialog2.totalUsers
				&& dialog1.lastAccess == dialog2.lastAccess
				&& dialog1.isMuted() == dialog2.isMuted()
				&& dialog1.flags == dialog2.flags
				&& Arrays.equals(dialog1.avatarHash, dialog2.avatarHash)
				&& Objects.equals(dialog1.name, dialog2.name)
				&& Objects.equals(dialog1.titleUser, dialog2.titleUser)
				&& Objects.equals(dialog1.titleMessage, dialog2.titleMessage)
				&& Objects.equals(dialog1.author, dialog2.author)
				&& Objects.equals(dialog1.avatar, dialog2.avatar);
		} else if (item1 instanceof PushDialogItem && item2 instanceof PushDialogItem) {
			// A push group is unchanged when group, title and last message id match, so a newer
			// last message makes the row rebind.
			return Objects.equals(((PushDialogItem) item1).getGroup(),
				((PushDialogItem) item2).getGroup())
				&& Objects.equals(((PushDialogItem) item1).getTitle(),
				((PushDialogItem) item2).getTitle())
				&& Objects.equals(((PushDialogItem) item1).getLastMessage().getId(),
				((PushDialogItem) item2).getLastMessage().getId());
		} else if (item1 instanceof HeaderItem && item2 instanceof HeaderItem) {
			return Objects.equals(((HeaderItem) item1).getTitleRes(),
				((HeaderItem) item2).getTitleRes());
		}
		return false;
	}

	@Override
	protected boolean areItemsTheSame(Object item1, Object item2) {
		// Identity per kind is chat id, push category plus group, or header title resource; items
		// of different kinds are never the same.
		if (item1 instanceof ChatDialog && item2 instanceof ChatDialog) {
			return ((ChatDialog) item1).id == ((ChatDialog) item2).id;
		} else if (item1 instanceof PushDialogItem && item2 instanceof PushDialogItem) {
			return ((PushDialogItem) item1).getCategory() == ((PushDialogItem) item2).getCategory()
				&& Objects.equals(((PushDialogItem) item1).getGroup(),
				((PushDialogItem) item2).getGroup());
		} else if (item1 instanceof HeaderItem && item2 instanceof HeaderItem) {
			return ((HeaderItem) item1).getTitleRes() == ((HeaderItem) item2).getTitleRes();
		}
		return false;
	}

	@Override
	protected int getItemLayout(int viewType) {
		// Mirrors getItemViewType: 1 picks the header layout, anything else the dialog row layout.
		return viewType == 1 ? R.layout.dialog_header : R.layout.dialog_item;
	}

	/**
	 * Linear scan for the first chat with this id, skipping push items and headers. Returns -1 for
	 * a null or empty list or when no chat matches.
	 */
	public int findPositionById(long id) {
		List<Object> list = getItems();
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Object item = list.get(i);
				if (item instanceof ChatDialog && id == ((ChatDialog) item).id) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Matches titleUser instead of id, so when several chats share a title user only the first
	 * position is returned.
	 */
	public int findPositionByUser(long id) {
		List<Object> list = getItems();
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Object item = list.get(i);
				if (item instanceof ChatDialog && id == ((ChatDialog) item).titleUser) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Unlike areItemsTheSame, the title must also match here, along with category and group.
	 */
	public int findPushPosition(PushDialogItem temp) {
		List<Object> list = getItems();
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) instanceof PushDialogItem) {
					PushDialogItem item = (PushDialogItem) list.get(i);
					if (item.getCategory().equals(temp.getCategory())
						&& item.getGroup().equals(temp.getGroup())
						&& item.getTitle().equals(temp.getTitle())) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Chainable. After this call, bindUnread leaves every state view hidden.
	 */
	public DialogAdapter disableStatus() {
		mStatusEnabled = false;
		return this;
	}

	@Override
	protected void bindViewHolder(DialogViewHolder v, Object item) {
		// The header cast holds because view type 1 is given only to HeaderItem and creates a
		// HeaderViewHolder. Anything that is neither header nor chat is treated as a
		// PushDialogItem.
		if (item instanceof HeaderItem) {
			((HeaderViewHolder) v).bindHeader((HeaderItem) item);
		} else if (item instanceof ChatDialog) {
			v.bindChat((ChatDialog) item);
		} else {
			v.bindPush((PushDialogItem) item);
		}
		// Selection and clicks live on the inner content view. Each bind resets the selected flag
		// from mSelectedItem, so a recycled row does not keep an old highlight.
		View view = v.itemView.findViewById(R.id.content);
		view.setSelected(isSelectedItem(item));
		view.setOnClickListener((View v1) -> onItemClicked(item, v, v1));
	}

	@Override
	protected boolean bindItemWithPayload(DialogViewHolder v, Object item, List<Object> payloads) {
		// Returns true only when a partial rebind was done. An empty payload list, a header, or a
		// payload with no handler for that kind returns false. USER redraws the avatar as well as
		// the title.
		if (!payloads.isEmpty() && item instanceof ChatDialog) {
			if (payloads.get(0) == ChangePayload.ICON) {
				v.bindAvatar((ChatDialog) item);
				return true;
			} else if (payloads.get(0) == ChangePayload.USER) {
				v.bindTitle((ChatDialog) item);
				v.bindAvatar((ChatDialog) item);
				return true;
			} else if (payloads.get(0) == ChangePayload.UNREAD_MARK) {
				v.bindUnread((ChatDialog) item);
				return true;
			}
		} else if (!payloads.isEmpty() && item instanceof PushDialogItem) {
			if (payloads.get(0) == ChangePayload.UNREAD_MARK) {
				v.bindPushUnread((PushDialogItem) item);
				return true;
			}
		}
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = getItems().get(position);
		if (item instanceof HeaderItem) {
			return 1;
		}
		return 2;
	}

	@Override
	protected DialogViewHolder createViewHolder(View view, int viewType) {
		return viewType == 1 ? new HeaderViewHolder(view) : new DialogViewHolder(view);
	}

	public DialogAdapter setItemClickListener(ItemSelectionListener<Object> listener) {
		mItemClickListener = listener;
		return this;
	}

	public DialogAdapter setSwipeAndActions(SwipeActionsConfig config,
		SwipeActionListener<Object> listener) {
		mSwipeConfig = config;
		mActionListener = listener;
		return this;
	}

	public class HeaderViewHolder extends DialogViewHolder {
		private final TextView headerView;

		public HeaderViewHolder(View v) {
			super(v);
			headerView = v.findViewById(R.id.title);
		}

		public void bindHeader(HeaderItem item) {
			TextSetter.bindTextRes(headerView, item.getTitleRes());
			itemView.setId(R.id.dialog_header);
		}
	}

	public class DialogViewHolder extends RecyclerView.ViewHolder {
		private final ImageView avatarView;
		private final TextView titleView;
		private final TextView authorView;
		private final TextView usersView;
		private final TextView messageView;
		private final TextView timeView;
		private final ChatDialogStateView stateView;

		private final FrameLayout leftActionLayout;
		private final FrameLayout rightActionLayout;
		private final FrameLayout centerActionLayout;

		public DialogViewHolder(View view) {
			super(view);

			avatarView = view.findViewById(R.id.avatar);
			titleView = view.findViewById(R.id.title);
			authorView = view.findViewById(R.id.author);
			messageView = view.findViewById(R.id.message);
			timeView = view.findViewById(R.id.time);
			usersView = view.findViewById(R.id.users);
			stateView = view.findViewById(R.id.state);

			leftActionLayout = view.findViewById(R.id.left_action);
			rightActionLayout = view.findViewById(R.id.right_action);
			centerActionLayout = view.findViewById(R.id.center_action);
		}

		private String formatCount(int count) {
			// Counts under 1000 are shown as plain digits.
			if (count < 1000) {
				return "" + count;
			}
			// exp is the power of 1000 below count and picks the suffix. For example, 1500 gives
			// exp 1 and is shown as 1.5 k; 2500000 gives exp 2 and is shown as 2.5 M.
			int exp = (int) (Math.log(count) / Math.log(1000));
			return String.format(Locale.US, "%.1f %c",
				count / Math.pow(1000, exp),
				("kMGTPE").charAt(exp - 1));
		}

		private void onLeftActionClicked(ChatDialog item, View view) {
			// Closes this chat's open row by its id key before the listener acts on the item.
			mSwipeManager.close(String.valueOf(item.getId()));
			if (mActionListener != null) {
				mActionListener.onLeftAction(item);
			}
		}

		private void onCenterActionClicked(ChatDialog item, View view) {
			mSwipeManager.close(String.valueOf(item.getId()));
			if (mActionListener != null) {
				mActionListener.onCenterAction(item);
			}
		}

		private void onRightActionClicked(ChatDialog item, View view) {
			mSwipeManager.close(String.valueOf(item.getId()));
			if (mActionListener != null) {
				mActionListener.onRightAction(item);
			}
		}

		/**
		 * Push rows reuse the center action callback and are closed by title rather than id.
		 */
		private void onPushActionClicked(PushDialogItem item, View view) {
			mSwipeManager.close(item.getTitle());
			if (mActionListener != null) {
				mActionListener.onCenterAction(item);
			}
		}

		private void bindChatSwipeActions(ChatDialog dialog) {
			// With no config, no swipe binding happens; the action layouts keep whatever
			// visibility the layout or an earlier bind left.
			if (mSwipeConfig == null) {
				return;
			}
			// itemView must be a SwipeRevealLayout whenever swipe actions are configured, or this
			// cast throws.
			mSwipeManager.bind((SwipeRevealLayout) itemView, String.valueOf(dialog.getId()));

			leftActionLayout.setVisibility(mSwipeConfig.isLeftActionEnabled() ? View.VISIBLE : View.GONE);
			// Pre-subscribe chats can show only the left action; center and right are hidden for
			// them.
			centerActionLayout.setVisibility(
				mSwipeConfig.isCenterActionEnabled() && !dialog.isPreSubscribe() ? View.VISIBLE : View.GONE);
			rightActionLayout.setVisibility(
				mSwipeConfig.isRightActionEnabled() && !dialog.isPreSubscribe() ? View.VISIBLE : View.GONE);

			leftActionLayout.setOnClickListener(v -> onLeftActionClicked(dialog, v));
			centerActionLayout.setOnClickListener(v -> onCenterActionClicked(dialog, v));
			rightActionLayout.setOnClickListener(v -> onRightActionClicked(dialog, v));
		}

		private void bindPushSwipeActions(PushDialogItem item) {
			if (mSwipeConfig == null) {
				return;
			}
			mSwipeManager.bind((SwipeRevealLayout) itemView, item.getTitle());

			leftActionLayout.setVisibility(View.GONE);
			rightActionLayout.setVisibility(View.GONE);
			centerActionLayout.setVisibility(mSwipeConfig.isCenterActionEnabled() ? View.VISIBLE : View.GONE);
			centerActionLayout.setOnClickListener(v -> onPushActionClicked(item, v));
		}

		private void bindTime(long time) {
			// A zero or negative time hides the time view and skips formatting.
			timeView.setVisibility(time > 0 ? View.VISIBLE : View.GONE);
			if (time > 0) {
				Date date = new Date(time);
				// The format narrows with age: today shows only the time, this week a date and
				// time, this year day and month, and older entries the full date.
				timeView.setText(DateFormatter.isToday(date) ?
					DateFormatter.formatTime(itemView.getContext(), time) :
					DateFormatter.isThisWeek(date) ?
						DateFormatter.formatDateTime(itemView.getContext(), time) :
						DateFormatter.isThisYear(date) ? DateFormatter.formatDayMonth(time)
							: DateFormatter.formatDate(time));
			}
		}

		public void bindChat(ChatDialog item) {
			bindChatSwipeActions(item);
			bindTitle(item);

			authorView.setVisibility(View.GONE);
			// Pre-subscribe chats show a member count and description instead of time and last
			// message; an empty description falls back to the no_description string.
			usersView.setVisibility(item.isPreSubscribe() ? View.VISIBLE : View.GONE);
			timeView.setVisibility(!item.isPreSubscribe() ? View.VISIBLE : View.GONE);
			if (item.isPreSubscribe()) {
				messageView.setVisibility(View.VISIBLE);
				String text = !TextUtils.isEmpty(item.description) ? item.description :
					itemView.getContext().getString(R.string.no_description);
				messageView.setText(text);
				usersView.setText(formatCount(item.totalUsers));
			} else {
				final String title = ChatTitles.getTitle(item, itemView.getResources());

				TextSetter.bindText(messageView, title);
				// The author prefix is set only for type 2 chats with a nonzero title user found
				// in the repository, a non-empty title and titleType 0. Otherwise authorView stays
				// hidden from the step above.
				if (item.type == 2 && item.titleUser != 0) {
					ChatUser user = mUserRepository.getUserById(item.titleUser);
					if (user != null && !TextUtils.isEmpty(title) && item.titleType == 0) {
						TextSetter.bindText(authorView, user.name + ": ");
					}
				}
				bindTime(item.time);
			}
			bindAvatar(item);
			bindUnread(item);
			itemView.setId(!item.isPreSubscribe() ? R.id.dialog_item : R.id.dialog_item_preview);
		}

		public void bindPush(PushDialogItem item) {
			bindPushSwipeActions(item);

			TextSetter.bindText(titleView, item.getTitle());
			// Clears any muted or badge drawable that a recycled chat row left on the title.
			TextSetter.bindDrawableRes(titleView, null);
			TextSetter.bindText(messageView, item.getLastMessage().getText());

			authorView.setVisibility(View.GONE);
			usersView.setVisibility(View.GONE);
			// A push group's avatar is the icon for its category, not a user image.
			ChatRequestFactory
				.createRequestForId(CategoryIcons.getCategoryIcon(item.getCategory()))
				.into(avatarView)
				.load();
			bindPushUnread(item);
			bindTime(item.getLastMessage().getTs());
			itemView.setId(R.id.dialog_item);
		}

		public void bindAvatar(ChatDialog item) {
			ChatRequestFactory.buildChatRequest(item)
				.into(avatarView)
				.load();
		}

		public void bindTitle(ChatDialog item) {
			ChatUser user = mUserRepository.getUserById(item.titleUser);
			// The muted icon is set first and is replaced by the badge for private chats whose
			// user has one, so the badge wins when both apply. A null resource clears the
			// drawable.
			TextSetter.bindDrawableRes(titleView, item.isMuted() ? R.drawable.ic_muted : null);
			if (item.isPrivate() && mAccessChecker.hasBadge(user)) {
				TextSetter.bindDrawableRes(titleView, R.drawable.ic_badge);
			}
			// The chat name wins. Unnamed chats use the title user's name, or null when that user
			// is not in the repository.
			if (!TextUtils.isEmpty(item.name)) {
				TextSetter.bindText(titleView, item.name);
			} else {
				TextSetter.bindText(titleView, user != null ? user.name : null);
			}
		}

		public void bindUnread(ChatDialog item) {
			// Hidden first, so a recycled row never shows stale state. It is refilled only when
			// status is enabled, a repository is present and the chat is not pre-subscribe.
			stateView.setVisibility(View.GONE);
			if (mStatusEnabled && mUserRepository != null && item != null) {
				if (!item.isPreSubscribe()) {
					// State comes from the repository's current dialog for this id, not from the
					// item passed in.
					stateView.bind(mUserRepository.getDialogById(item.id),
						mUserRepository.getCurrentUserId(),
						true);
				}
			}
		}

		public void bindPushUnread(PushDialogItem item) {
			// The unread count is read per group from the notifications store on each bind.
			int count = mNotifications.getUnreadCount(item.getGroup());
			stateView.setUnreadCount(count, true);
		}
	}
}
