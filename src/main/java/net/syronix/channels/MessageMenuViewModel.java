/*
 * Builds the context menu for one message and runs the chosen action. loadMenu looks up the dialog
 * and message in ChatRepository and decides which entries apply from authorship, send state,
 * attachment downloads, dialog closure and permissions, then publishes the list through
 * EventLiveData. Each entry is a TimeRange built with the message id and dialog id. onItemClick
 * dispatches on the entry id to a handler that looks the message up again, then notifies the
 * registered callback.
 */
package net.syronix.channels;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.AttachmentStore;
import unnamed.ChatRepository;
import unnamed.ClipboardHelper;
import unnamed.DialogUtils;
import unnamed.ForwardMessageSender;
import unnamed.Listener;
import unnamed.EventLiveData;
import unnamed.MenuEntry;
import unnamed.MessageAction;
import unnamed.TimeRange;

public class MessageMenuViewModel extends ViewModel {

    private final EventLiveData<List<MenuEntry>> menuItems = new EventLiveData<>();
    private final ClipboardHelper clipboardHelper;
    private final MessageAction deleteHelper;
    private final ForwardMessageSender shareHelper;
    private final ChatRepository chatModel;
    private Listener<MenuEntry> callback;
    private final AttachmentStore attachmentFilter;
    public MessageMenuViewModel(final ClipboardHelper clipboardHelper,
                                final MessageAction deleteHelper,
                                final ForwardMessageSender shareHelper,
                                final AttachmentStore attachmentFilter,
                                final ChatRepository chatModel) {
        this.clipboardHelper = clipboardHelper;
        this.deleteHelper = deleteHelper;
        this.shareHelper = shareHelper;
        this.attachmentFilter = attachmentFilter;
        this.chatModel = chatModel;
    }

    private List<MenuEntry> buildMenu(final long messageId, final long dialogId) {
        final List<MenuEntry> list = new ArrayList<>();
        final ChatDialog dialog = chatModel.getDialogById(dialogId);
        final ChatMessage message = chatModel.getMessageById(messageId);

        // Returns an empty list when either lookup fails or the message is a ChatServiceMessage.
        if (dialog != null && message != null && !(message instanceof ChatServiceMessage)) {
            // The message counts as the user's own when author equals getCurrentUserId.
            final boolean editable = (message.author == chatModel.getCurrentUserId());
            final boolean sent = (!message.isPending() && !message.isError());
            boolean attachmentsAllowed = true;

            final List<MessageAttachment> attachments = message.getAttachments();
            for(MessageAttachment attachment: attachments) {
                // One null or not fully downloaded attachment disables share and forward; a
                // message with no attachments keeps attachmentsAllowed true.
                if(attachment == null || !attachmentFilter.isDownloaded(attachmentFilter.getFile(attachment), attachment.getFileSize()))
                    attachmentsAllowed = false;
            }

            boolean allowAdmin;
            boolean allowWrite;
            // A closed dialog disables reply and delete for everyone, whatever the authorship or
            // role.
            if (!dialog.isClosed()) {
                // Delete is offered to the author, an admin or a moderator.
                allowAdmin = (editable || dialog.hasPermissionAdmin() || dialog.hasPermissionModerator());
                allowWrite = (sent && (DialogUtils.canSendMessages(dialog)));
            } else {
                allowAdmin = false;
                allowWrite = false;
            }
            // Example: a sent message with two downloaded attachments gets share, but not forward
            // (needs exactly one attachment) or copy (needs none).
            boolean allowShare = sent && attachmentsAllowed;
            boolean allowForward = sent && attachmentsAllowed && message.getAttachments().size() == 1;
            boolean allowCopy = message.getAttachments().isEmpty();
            // only for sent messages of other authors
            boolean allowEdit = sent && !editable;

            // The order of these adds fixes the menu order: reply, share, forward, copy, report,
            // delete.
            if (allowWrite) {
                list.add(new TimeRange(
                        R.id.menu_reply, R.string.menu_reply,
                        R.drawable.ic_reply, R.color.menu_icon,
                        message.id, dialog.id));
            }
            if (allowShare) {
                list.add(new TimeRange(
                        R.id.menu_share, R.string.menu_share,
                        R.drawable.ic_share, R.color.menu_icon,
                        message.id, dialog.id));
            }
            if (allowForward) {
                list.add(new TimeRange(
                        R.id.menu_forward, R.string.menu_forward,
                        R.drawable.ic_forward, R.color.menu_icon,
                        message.id, dialog.id));
            }
            if (allowCopy) {
                list.add(new TimeRange(
                        R.id.menu_copy, R.string.menu_copy,
                        R.drawable.ic_copy, R.color.menu_icon,
                        message.id, dialog.id));
            }
            if (allowEdit) {
                // Only this entry passes an extra alert color after the icon color.
                list.add(new TimeRange(
                        R.id.menu_report, R.string.menu_report,
                        R.drawable.ic_report, R.color.menu_icon, R.color.menu_icon_alert,
                        message.id, dialog.id));
            }
            if (allowAdmin) {
                list.add(new TimeRange(
                        R.id.menu_delete, R.string.menu_delete,
                        R.drawable.ic_delete, R.color.menu_icon_alert,
                        message.id, dialog.id));
            }
        }

        return list;
    }

    private void copyMessage(final MenuEntry item) {
        if (item instanceof TimeRange) {
            final TimeRange ref = (TimeRange)item;
            // Handlers treat getStartTime as the message id and getEndTime as the dialog id, in
            // the order buildMenu passes them; a missing message or payload copies nothing.
            final ChatMessage message = chatModel.getMessageById(ref.getStartTime());
            if (message != null && message.payload != null)
                clipboardHelper.copy(message.payload);
        }
    }

    private void deleteAttachments(final MenuEntry item) {
        if (item instanceof TimeRange) {
            final TimeRange ref = (TimeRange)item;
            final ChatDialog dialog = chatModel.getDialogById(ref.getEndTime());
            final ChatMessage message = chatModel.getMessageById(ref.getStartTime());

            if (message != null && dialog != null) {
                // Calls hasDialogAccess for each attachment id first and the message id last, and
                // only when both message and dialog still exist.
                for (final MessageAttachment attachment : message.getAttachments()) {
                    chatModel.hasDialogAccess(dialog, attachment.getId());
                }

                chatModel.hasDialogAccess(dialog, message.id);
            }
        }
    }

    private void shareMessage(final MenuEntry item) {
        if (item instanceof TimeRange) {
            final TimeRange ref = (TimeRange)item;
            final ChatMessage message = chatModel.getMessageById(ref.getStartTime());

            // The message found by id is passed to shareHelper.forwardMessage.
            shareHelper.forwardMessage(message);
        }
    }

    private void forwardMessage(final MenuEntry item)
    {
        if (item instanceof TimeRange) {
            final TimeRange ref = (TimeRange)item;
            final ChatMessage message = chatModel.getMessageById(ref.getStartTime());
            // The message found by id is passed to deleteHelper.perform.
            deleteHelper.perform(message);
        }
    }

    public EventLiveData<List<MenuEntry>> getMenuItems() {
        return menuItems;
    }

    public void loadMenu(final long messageId, final long dialogId)
    {
        List<MenuEntry> list = buildMenu(messageId, dialogId);
        // The list is built synchronously and published with setValue, so call this on the main
        // thread.
        menuItems.setValue(list);
    }

    public void onItemClick(final MenuEntry item)
    {
        // Entries with no branch here, such as reply and report, and menu_callback_only reach only
        // the callback.
        if (item.getId() == R.id.menu_copy) {
            copyMessage(item);
        } else if (item.getId() == R.id.menu_callback_only) {
            // nothing to do here, only the callback is notified
        } else if (item.getId() == R.id.menu_delete) {
            deleteAttachments(item);
        } else if (item.getId() == R.id.menu_share) {
            shareMessage(item);
        } else if (item.getId() == R.id.menu_forward) {
            forwardMessage(item);
        }

        // The callback runs after the action, for every item, and is skipped when none is set.
        if (callback != null) {
            callback.onSelected(item);
        }
    }

    public MessageMenuViewModel setCallback(final Listener<MenuEntry> callback) {
        // Replaces any earlier callback; returning this allows chaining after construction.
        this.callback = callback;
        return this;
    }
}
