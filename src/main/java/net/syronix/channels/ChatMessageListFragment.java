package net.syronix.channels;

import android.Manifest.permission;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.DataBindingUtil;
import unnamed.ChatFileStore;
import unnamed.ChatRepository;
import unnamed.PlaybackControl;
import unnamed.PublisherListener;
import unnamed.SessionState;
import unnamed.ViewAnimations;

public abstract class ChatMessageListFragment extends HiltMBaseFragment {
  protected RecyclerView messageList;
  ChatRepository chatData;
  SessionState sessionState;
  ChatFileStore permissionHelper;
  protected ChatViewModel chatViewModel;
  protected MessageMenuViewModel messageMenuViewModel;
  private ChatTimeSpacer timeSpacer;
  private boolean canPost = false;
  private View scrollButtonContainer;
  private ImageButton scrollButton;
  private TextView unreadBadge;
  private View emptyView;
  protected int unreadCount = 0;

  private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      if (timeSpacer == null) return;
      if (newState != 0) {
        timeSpacer.animate().alpha(1.0f).setDuration(300);
      } else {
        timeSpacer.animate().alpha(0.0f).setDuration(300);
      }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      final PlaybackControl adapter = getMessageAdapter();
      if (scrollButtonContainer == null || adapter == null) return;

      updateTimeSpacer();

      // manage scroll button visibility
      final int last = ChatMessageListFragment.this.lastVisiblePositionOf(recyclerView);
      final int first = ChatMessageListFragment.this.firstVisiblePosition(recyclerView);
      final int complete = last - first;
      final boolean atEnd = last == adapter.getItemCount() - 1;
      onVisibleRangeChanged(first, last);
      updateScrollButton(!atEnd);

      // manage unread counter visibility
      if (atEnd) {
        refreshUnreadBadge();
      }

      final int lastVisible = first + complete;
      if (lastVisible >= adapter.getItemCount()) {
        onListNearBottom();
      }
      if (first <= 1) {
        onListNearTop();
      }
    }
  };

  private final PublisherListener dataChangeListener = new PublisherListener() {
    @Override
    public void onEvent(int eventId, int intValue, Object object) {
      refreshCanPost();
    }
  };

  private final PublisherListener unreadListener = new PublisherListener() {
    @Override
    public void onEvent(int eventId, int intValue, Object object) {
      if (eventId == 25) {
        refreshCanPost();
      }
    }
  };

  public ChatMessageListFragment() {
    super(2);
  }

  private int firstVisiblePosition(RecyclerView recyclerView) {
    if (recyclerView != null) {
      RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
      if (layoutManager instanceof LinearLayoutManager) {
        return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
      }
    }
    return -1;
  }

  private int lastVisiblePosition(RecyclerView recyclerView) {
    if (recyclerView != null) {
      RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
      if (layoutManager instanceof LinearLayoutManager) {
        return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
      }
    }
    return -1;
  }

  private void scrollToLastItem() {
    if (messageList == null) return;
    final PlaybackControl adapter = getMessageAdapter();
    if (adapter == null) return;
    final int lastItem = adapter.getItemCount() - 1;
    messageList.scrollToPosition(lastItem);
  }

  private void updateScrollButton(boolean show) {
    final boolean expand = show && scrollButtonContainer.getScaleX() == 0;
    final boolean collapse = !show && scrollButtonContainer.getScaleX() > 0.8f;
    if (expand) {
      ViewAnimations.show(scrollButtonContainer);
    } else if (collapse) {
      ViewAnimations.hide(scrollButtonContainer);
    }
  }

  @Override
  protected boolean isAllSelected() {
    return false;
  }

  private void updateTimeSpacer() {
    if (timeSpacer == null) return;
    if (messageList == null || messageList.getChildCount() == 0) {
      timeSpacer.setVisibility(View.INVISIBLE);
      return;
    }
    final View topItem = messageList.getChildAt(0);
    final Object tag = topItem.getTag();
    if (tag instanceof ChatMessage) {
      timeSpacer.setTimestamp(((ChatMessage) tag).time);
    } else if (tag instanceof PushMessage) {
      timeSpacer.setTimestamp(((PushMessage) tag).getTime());
    }
    if (topItem.getY() < 0.f) {
      timeSpacer.setVisibility(View.VISIBLE);
    } else {
      timeSpacer.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    chatViewModel = new ViewModelProvider(this)
      .get(ChatViewModel.class);
    messageMenuViewModel = new ViewModelProvider(this)
      .get(MessageMenuViewModel.class);
  }

  protected void refreshUnreadBadge() {
    showUnreadBadge(unreadCount);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {
    ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_chat,
      container, false);
    binding.setLifecycleOwner(this);
    binding.setVariable(BR.vm, chatViewModel);
    return binding.getRoot();
  }

  protected int lastVisiblePositionOf(RecyclerView v) {
    if (v != null) {
      RecyclerView.LayoutManager layoutManager = v.getLayoutManager();
      if (layoutManager instanceof LinearLayoutManager) {
        return ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
      }
    }
    return -1;
  }

  protected final boolean isPostEnabled() {
    return canPost;
  }

  protected void addUnreadCount(int count) {
    if (count < 0) count = 0;
    unreadCount += count;
    if (messageList != null) {
      final PlaybackControl adapter = getMessageAdapter();
      if (adapter != null) {
        final int lastVisible = lastVisiblePosition(messageList) + count;
        if (lastVisible >= adapter.getItemCount()) {
          showUnreadBadge(0);
        }
      }
    }
    showUnreadBadge(unreadCount);
  }

  protected abstract PlaybackControl getMessageAdapter();

  protected void onListNearTop() {
  }

  protected void onListNearBottom() {
  }

  protected void onScrollButtonClick(View view) {
    if (view.getScaleX() == 1.f) {
      scrollToLastItem();
    }
  }

  protected void onVisibleRangeChanged(int firstPosition, int lastPosition) {
  }

  protected void showUnreadBadge(int count) {
    if (unreadBadge == null || scrollButtonContainer == null) return;
    unreadBadge.setText(String.valueOf(count));
    unreadBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
  }

  protected void refreshCanPost() {
    canPost = (chatData.getCurrentUserRole() == 1) && sessionState.isActive();
    onConnectionChanged();
  }

  protected void onConnectionChanged() {
  }

  protected void onMessageEvent(int type, boolean forceScroll, long messageId) {
    if (messageList == null) return;
    final PlaybackControl adapter = getMessageAdapter();
    if (adapter == null) return;

    final int lastVisible = lastVisiblePosition(messageList);
    if (type == 6) {
      final int prevItemCount = adapter.getItemCount();
      adapter.refresh();
      if (forceScroll) {
        messageList.scrollToPosition(adapter.getItemCount() - 1);
      } else if (lastVisible + (adapter.getItemCount() - prevItemCount) >= prevItemCount) {
        scrollToLastItem();
      }
    } else if (type == 4) {
      adapter.refresh();
    } else if (type == 5) {
      adapter.refresh();
    }
    if (emptyView != null) {
      emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }
  }

  protected void updateEmptyView() {
    final PlaybackControl adapter = getMessageAdapter();
    if (adapter == null) return;
    if (emptyView != null) {
      emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    Publisher.subscribe(1030, dataChangeListener);
    Publisher.subscribe(1020, unreadListener);
    refreshCanPost();
  }

  @Override
  public void onStop() {
    super.onStop();
    Publisher.unsubscribe(1020, unreadListener);
    Publisher.unsubscribe(1030, dataChangeListener);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    messageList = view.findViewById(R.id.message_list);
    if (messageList != null) {
      messageList.addOnScrollListener(scrollListener);
    }
    timeSpacer = view.findViewById(R.id.time_spacer);
    scrollButtonContainer = view.findViewById(R.id.scroll_button_container);
    scrollButton = view.findViewById(R.id.scroll_button);
    unreadBadge = view.findViewById(R.id.unread_badge);
    emptyView = view.findViewById(R.id.empty_view);

    if (scrollButton != null) {
      scrollButton.setOnClickListener(this::onScrollButtonClick);
    }
    showUnreadBadge(unreadCount);

    if (!permissionHelper.hasPermission(permission.READ_EXTERNAL_STORAGE)) {
      permissionHelper.requestPermissions(new String[] {permission.WRITE_EXTERNAL_STORAGE}, 0);
    }
  }
}
