/*
 * Shows the push messages of one group, named by the "PUSH_GROUP" argument, and MessagesAdapter
 * reads each row from NotificationsBase by its position in that group. onStart resolves the group,
 * cancels its system notification, marks it read, highlights and scrolls to a row computed from
 * the unread count, and subscribes to Publisher type 1008 so that changes refresh the list. Rows
 * scrolled into view are marked read one by one, and selection mode deletes the chosen messages.
 * The adapter caches its row count, so each data change calls refreshCount before
 * notifyDataSetChanged.
 */
package net.syronix.channels;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;

import unnamed.DisplayUtils;
import unnamed.ActionMatcher;
import unnamed.AttachmentCache;
import unnamed.AttachmentOpener;
import unnamed.AttachmentStore;
import unnamed.ChatFileStore;
import unnamed.ChatRepository;
import unnamed.ConnectionBridge;
import unnamed.IconLoader;
import unnamed.MessageLinkShare;
import unnamed.PlayServicesStatusDialog;
import unnamed.PublisherListener;
import unnamed.PushNotifier;
import unnamed.PlaybackControl;
import unnamed.TaskAction;

public class PushMessagesFragment extends HiltPushFragmentBase
{
   ChatFileStore selection;
   private PushDialogItem dialogItem;
   private RecyclerView recyclerView;
   private MessagesAdapter adapter;
   PlayServicesStatusDialog shareHelper;
   NotificationsBase notifications;
   ChatRepository dialogStore;
   AttachmentCache tagResolver;
   AttachmentStore avatarLoader;
   AttachmentOpener linkHandler;
   DownloadDispatcher downloadDispatcher;
   PushNotifier notificationHelper;
   ConnectionBridge navigator;
   MessageLinkShare attachmentStore;
   ActionMatcher fileStore;
   WeakListenerHolder backHandler;

   /**
    * Held in a field and registered with backHandler in onViewCreated; it opens the search screen
    * with the given filter.
    */
   private final WeakListenerHolder.StringListener backCallback = this::openFilter;

   private final PublisherListener publishListener = new PublisherListener()
   {
      @Override
      public void onEvent(int type, int arg1, Object args)
      {
         if (getActivity() == null)
            return;

         if (adapter != null)
         {
            // Comparing the counts before and after the refresh shows whether rows were added;
            // going from 4 to 5 rows scrolls to position 0, while an equal or smaller count leaves
            // the scroll position alone.
            int before = adapter.getItemCount();
            adapter.refreshCount();
            adapter.notifyDataSetChanged();
            int after = adapter.getItemCount();
            if (before < after && recyclerView != null)
               recyclerView.smoothScrollToPosition(0);
         }

         refreshOptionsMenu();
         updateEmptyState(false);
      }
   };

   private void openFilter(String filter)
   {
      Bundle extras = new Bundle();
      extras.putString("MESSAGES_FILTER", filter);
      navigator.navigate(R.id.content, R.id.nav_chat_search, extras);
   }

   @Override
   protected void performSelectedAction()
   {
      if (adapter == null || dialogItem == null) return;
      // When every row is selected the whole group is removed in one call, for example 3 rows with
      // 3 selected ids; otherwise each selected id is deleted on its own.
      if (adapter.getItemCount() == selectedIds.size())
         notifications.deleteAllInGroup(dialogItem.getGroup());
      else for (long id : selectedIds) notifications.delete(id);
      selectedIds.clear();
      adapter.refreshCount();
      adapter.notifyDataSetChanged();
      if (adapter.getItemCount() == 0) navigator.clear();
   }

   protected boolean canSelectAll()
   {
      // True while some row is still unselected; it compares counts only and needs the adapter to
      // exist.
      return adapter.getItemCount() != selectedIds.size();
   }

   @Override
   protected void onSelectionReset()
   {
      if (adapter == null)
         return;

      if (adapter.getItemCount() == 0)
         return;

      // Acts as a toggle: with all rows selected it clears the selection, otherwise it adds the id
      // of every row, so 2 of 5 selected becomes 5 of 5.
      if (!canSelectAll())
         selectedIds.clear();
      else
         for (int i = 0; i < adapter.getItemCount(); i++)
            selectedIds.add(adapter.getItemId(i));

      adapter.refreshCount();
      adapter.notifyDataSetChanged();
   }

   @Override
   protected boolean setSelectionMode(boolean deleting)
   {
      if (!super.setSelectionMode(deleting))
         return false;

      // Each accepted change of mode starts from an empty selection; when the base class refuses
      // the change, the current selection is kept.
      selectedIds.clear();

      if (adapter != null)
      {
         adapter.refreshCount();
         adapter.notifyDataSetChanged();
      }

      return true;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      return inflater.inflate(R.layout.push_messages, container, false);
   }

   @Override
   protected PlaybackControl getMessageAdapter()
   {
      return adapter;
   }

   protected void onContentShown(View v)
   {

      if (dialogItem != null)
      {
         notifications.markCategoryAsRead(dialogItem.getGroup());

         Context context = getActivity();
         if (context != null)
         {
            // The category key is used as the notification tag with id 0, so only a notification
            // posted under that tag and id is cancelled.
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String category = PushNotifier.getCategoryKey(dialogItem.getCategory());
            if (manager != null)
               manager.cancel(category, 0);
         }
      }
   }

   @Override
   protected void onVisibleRangeChanged(int x1, int x2)
   {
      if (dialogItem == null)
         return;

      // Both ends of the range are inclusive. Each new message seen is marked read and lowers
      // unreadCount, and reaching zero publishes type 1020 with arg1 35 and the group item.
      for (int i = x1; i <= x2; i++)
      {
         PushMessage item = notifications.getByPosition(i, dialogItem.getGroup());
         if (item != null && item.isNew())
         {
            notifications.markMessageAsRead(item.getId());
            unreadCount--;

            if (unreadCount == 0)
               Publisher.publish(1020, 35, 0, dialogItem);

            showUnreadBadge(unreadCount);
         }
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      Activity activity = getActivity();
      if (activity == null)
         return super.onOptionsItemSelected(item);

      int id = item.getItemId();

      if (id == R.id.menu_search)
      {
         activity.startSearch(null, false, null, false);
         return true;
      }

      if (id == R.id.menu_status)
      {
         shareHelper.showStatusDialog(getActivity());
         return true;
      }

      // Items not handled here go to the base class, and the rows are recounted afterwards
      // whatever it returns.
      boolean res = super.onOptionsItemSelected(item);
      adapter.refreshCount();
      adapter.notifyDataSetChanged();
      return res;
   }

   @Override
   public void onStart()
   {
      super.onStart();

      Bundle args = getArguments();
      String group = null;

      if (args != null)
         group = args.getString("PUSH_GROUP");

      // With no argument, or with no group matching it, dialogItem is null, the generic title is
      // shown and the adapter reports zero rows.
      dialogItem = (group == null) ? null : notifications.getGroup(group);

      if (getActivity() instanceof TaskAction)
         ((TaskAction) getActivity()).execute();

      if (dialogItem != null)
         setTitle(dialogItem.getTitle());
      else
         setTitleRes(R.string.push_messages_title);

      if (dialogItem != null)
         PushNotifier.setPendingCategory(dialogItem.getCategory());

      notificationHelper.resetAndDismiss(getActivity());
      onContentShown(getView());

      // Paired with the unsubscribe in onStop, so each start adds exactly one subscription.
      Publisher.subscribe(1008, publishListener);

      // Must follow the dialogItem lookup, because refreshCount copies dialogItem into the
      // adapter.
      adapter.refreshCount();
      adapter.notifyDataSetChanged();

      if (group != null && dialogItem != null)
      {
         int unreadCount = notifications.getUnreadCount(dialogItem.getGroup());
         // The highlighted row is the count minus one minus the unread count, so 10 messages with
         // 3 unread gives position 6; the null check handles a position that yields no message.
         int index = adapter.getItemCount() - 1 - unreadCount;
         PushMessage message = notifications.getByPosition(index, dialogItem.getGroup());
         if (message != null)
            adapter.setHighlightId(message.getId());
      }

      updateEmptyState(false);
      refreshOptionsMenu();

      int unread = (dialogItem != null) ? notifications.getUnreadCount(dialogItem.getGroup()) : 0;

      // The same formula picks the scroll target; unreadCount and the badge are updated only when
      // the group has unread messages.
      int newIndex = adapter.getItemCount() - 1 - unread;
      if (unread > 0)
      {
         unreadCount = unread;
         showUnreadBadge(unread);
      }

      recyclerView.scrollToPosition(newIndex);
   }

   @Override
   public void onStop()
   {
      super.onStop();

      PushNotifier.resetPendingState();

      Publisher.unsubscribe(1008, publishListener);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);

      backHandler.setListener(backCallback);

      recyclerView = view.findViewById(R.id.messages_list);

      // The adapter receives the base class's selectedIds set itself, and it is created here
      // because onStart relies on both the adapter and recyclerView being set.
      adapter = new MessagesAdapter(selectedIds, selection, dialogStore);
      recyclerView.setAdapter(adapter);
      adapter.refreshCount();
      adapter.notifyDataSetChanged();
   }

   public void updateEmptyState(boolean searchMode)
   {
      View frame = getView();
      if (frame == null)
         return;

      View swipe = frame.findViewById(R.id.messages_list);
      View view;
      TextView textView;

      try
      {
         view = frame.findViewById(R.id.empty_container);
         textView = frame.findViewById(R.id.empty_text);

         if (swipe == null || view == null || textView == null)
            return;
      }
      catch (ClassCastException e)
      {
         // The result of findViewById is cast on assignment, so a view of another type throws here
         // and the empty state is left as it is.
         return;
      }

      // An empty group hides the list and shows the empty message, which uses the search wording
      // when searchMode is true.
      if (adapter.getItemCount() == 0)
      {
         int title = searchMode ? R.string.no_search_results : R.string.no_messages;
         textView.setText(title);

         swipe.setVisibility(View.GONE);
         view.setVisibility(View.VISIBLE);
      }
      else
      {
         view.setVisibility(View.GONE);
         swipe.setVisibility(View.VISIBLE);
      }
   }

   @Override
   public void addMenuItems(Menu menu, MenuInflater inflater)
   {
      int messagesCount = notifications.total();
      IconLoader drawableHelper = new IconLoader(getContext());

      if (!DisplayUtils.isTablet())
      {
         MenuItem item = menu.add(Menu.NONE, R.id.menu_status, 1, R.string.status_title);
         item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

         Drawable drawable = drawableHelper.getIcon(R.drawable.ic_status);
         item.setIcon(drawable);
      }

      // total takes no group, so whether the base menu items appear depends on the whole store
      // rather than on this group.
      if (messagesCount > 0)
         super.addMenuItems(menu, inflater);
   }

   class MessagesAdapter extends ChatMessageAdapter
   {
      private int groupCount = 0;
      private PushDialogItem currentGroup;

      public MessagesAdapter(HashSet<Long> selection, ChatFileStore selectionHandler, ChatRepository dialogStore)
      {
         super(null, selection, getActivity(), selectionHandler, null, dialogStore,
               avatarLoader, linkHandler, tagResolver, downloadDispatcher, attachmentStore, fileStore);
      }

      @Override
      protected Object getItemAt(int index, boolean allowDeleted)
      {
         // Rows are read on demand by position, in the group captured by the last refreshCount.
         return notifications.getByPosition(index, currentGroup.getGroup());
      }

      @Override
      protected boolean isSelectionMode()
      {
         return PushMessagesFragment.this.isSelectionMode();
      }

      public void refreshCount()
      {
         // Copies the fragment's current dialogItem, so a null group yields zero rows.
         currentGroup = dialogItem;
         if (currentGroup != null)
            groupCount = notifications.getCountInGroup(currentGroup.getGroup());
         else
            groupCount = 0;
      }

      @Override
      public int getItemCount()
      {
         return groupCount;
      }
   }
}
