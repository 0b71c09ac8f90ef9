/*
 * Shows a list of chat dialogs loaded for the device's default locale and opens the chat that is
 * tapped. onViewCreated builds the adapter, and onStart requests the dialogs, attaches the adapter
 * and subscribes to Publisher type 1020; onStop undoes the attachment and the subscription.
 * Results reach showDialogs either through the repository callback or through applyDialogs.
 */
package net.syronix.channels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Locale;

import unnamed.TabletLayoutStatus;
import unnamed.ChatDialogAdapter;
import unnamed.ChatRepository;
import unnamed.ConnectionBridge;
import unnamed.DataCallback;
import unnamed.ItemSelectionListener;
import unnamed.PublisherListener;

public class PopularChannelsFragment extends HiltComponentFragment {
   ConnectionBridge navigator;
   ChatRepository dialogStore;
   NotificationsBase notifications;
   TabletLayoutStatus accountState;
   private RecyclerView recyclerView;
   private ChatDialogAdapter adapter;
   private View emptyView;

   /**
    * Kept in a field because Publisher holds listeners weakly; the lambda's first int is the
    * event's arg1, since notifyHandlers passes arg1, arg2 and obj.
    */
   private final PublisherListener updateListener = (what, arg1, arg2) -> {
      onPublished(what, arg1, arg2);
   };

   private final ItemSelectionListener<ChatDialog> dialogListener = new ItemSelectionListener<ChatDialog>() {
      @Override
      public void onItemSelected(ChatDialog item) {
         // Navigation happens only if the repository still knows the dialog; the chat opens in the
         // secondary host when accountState is active and in the main host otherwise.
         if (dialogStore.getDialogById(item.id) != null) {
            Bundle args = new Bundle();
            args.putLong("chat_id", item.id);
            
            int node = accountState.isActive() ? R.id.nav_host_secondary : R.id.nav_host_main;
            navigator.navigate(node, R.id.chat_destination, args);
         }
      }
   };

   private final DataCallback<ChatDialog[]> dialogsCallback = this::showDialogs;

   public static void applyDialogs(PopularChannelsFragment fragment, ChatDialog[] dialogs) {
      fragment.showDialogs(dialogs);
   }

   private void onPublished(int what, int arg1, Object args) {
      // An event whose first int is 9 replaces the list with an empty one.
      if (what == 9)
         showDialogs(new ChatDialog[0]);
   }

   private void showDialogs(ChatDialog[] dialogs) {
      emptyView.setVisibility(dialogs.length == 0 ? View.GONE : View.VISIBLE);
      adapter.setItems(Arrays.asList(dialogs));
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.popular_channels, container, false);
   }

   @Override
   public void onStart() {
      super.onStart();
      
      Locale locale = Locale.getDefault();
      dialogStore.loadDialogsForLocale(locale, dialogsCallback);

      if (recyclerView != null) {
         recyclerView.setAdapter(adapter);
         adapter.setClickListener(dialogListener);
      }
      
      Publisher.subscribe(1020, updateListener);
   }

   @Override
   public void onStop() {
      super.onStop();
      
      if (recyclerView != null) recyclerView.setAdapter(null);
      Publisher.unsubscribe(1020, updateListener);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      
      emptyView = view.findViewById(R.id.popular_container);
      recyclerView = view.findViewById(R.id.popular_list);

      // Created here so it exists before onStart, which attaches it to the list and sets its click
      // listener.
      adapter = new ChatDialogAdapter(dialogStore, notifications);
   }
}
