/*
 * Builds the item lists for a chat list screen. It filters items by dialog type under a section
 * header and turns messages into dialog entries looked up in the repository. It also merges a
 * dialog array with existing items without repeating ids, sorts newest first, and copies dialogs
 * of one type. filterItems sorts through prepareItems before inserting its header, so the header
 * always sits at index 0.
 */
package unnamed;

import net.syronix.channels.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatMessage;
import net.syronix.channels.PushDialogItem;

public class DialogListProcessor implements ChatListProcessor {
    private final ChatRepository repository;

    public DialogListProcessor(ChatRepository repository) {
        this.repository = repository;
    }

    @Override
    public List<Object> filterItems(List<Object> items, int type) {
        List<Object> result = new ArrayList<>();

        // Type -1 keeps every item, including non-dialog ones, and gets no header. Any other type
        // keeps only ChatDialogs of that type.
        boolean selectAll = (type == -1);
        if (selectAll) {
            result.addAll(items);
        } else {
            for (Object item : items) {
                if (item instanceof ChatDialog) {
                    ChatDialog dialog = (ChatDialog) item;
                    if (dialog.type == type) {
                        result.add(item);
                    }
                }
            }
        }

        // Sorting treats each non-ChatDialog as a PushDialogItem, so in the keep-all path any
        // other item type throws ClassCastException.
        prepareItems(result);

        if (!selectAll && !result.isEmpty()) {
            HeaderItem label = new HeaderItem();
            // Type 3 gets the channels heading, type 2 the groups heading, and anything else the
            // chats heading.
            if (type == 3) {
                label.setTitle(R.string.channels_title);
            } else if (type == 2) {
                label.setTitle(R.string.groups_title);
            } else {
                label.setTitle(R.string.chats_title);
            }
            result.add(0, label);
        }
        return result;
    }

    @Override
    public List<ChatDialog> convertMessages(List<ChatMessage> messageList, int type) {
        List<ChatDialog> result = new ArrayList<>();

        for (ChatMessage message : messageList) {
            // Messages whose dialog is not in the repository are skipped.
            ChatDialog dialog = repository.getDialogById(message.dialogId);
            if (dialog != null) {
                // The message payload fills both the title-message and description slots. The
                // message id takes the slot sliceDialogs fills with lastAccess, and the message
                // time becomes the dialog time.
                result.add(new ChatDialog(dialog.name, message.payload, dialog.titleMessageId, dialog.titleUser,
                        dialog.titleMessageFlags, dialog.titleType, dialog.titleMime, dialog.avatarHash,
                        dialog.avatar, message.payload, dialog.links, dialog.inviteLink, dialog.id,
                        dialog.author, message.id, message.time, dialog.type, 0L, 0,
                        dialog.permissions, dialog.totalUsers, dialog.titleMessageId,
                        dialog.language));
            }
        }

        // Reverses the input order, so messages m1, m2, m3 yield dialogs for m3, m2, m1.
        Collections.reverse(result);
        return result;
    }

    @Override
    public List<Object> appendDialogs(ChatDialog[] dialogs, List<Object> items) {
        List<Object> result = new ArrayList<>(Arrays.asList(dialogs));
        // Drops new dialogs whose id already appears among the ChatDialogs in items. Items
        // themselves are not added. For example, ids 1, 2, 3 with an existing id 2 give the
        // header, 1, 3.
        if (!result.isEmpty() && items != null && !items.isEmpty()) {
            ListIterator<Object> iterator = result.listIterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                for (Object newItem : items) {
                    if (newItem instanceof ChatDialog && (item instanceof ChatDialog) && ((ChatDialog) item).id == ((ChatDialog) newItem).id) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }

        // The header is added even when no dialogs remain.
        HeaderItem label = new HeaderItem();
        label.setTitle(R.string.dialogs_title);
        result.add(0, label);
        return result;
    }

    @Override
    public void prepareItems(List<Object> items) {
        // Sorts the given list in place.
        Collections.sort(items, (a, b) -> compareByLastTime(a, b));
    }

    // Newest first.
    private static int compareByLastTime(Object a, Object b) {
        // A ChatDialog uses its time field, and anything else uses its last message timestamp. The
        // swapped compare puts later times first, so 200 sorts before 100.
        long timeA = (a instanceof ChatDialog) ? ((ChatDialog) a).time : ((PushDialogItem) a).getLastMessage().getTs();
        long timeB = (b instanceof ChatDialog) ? ((ChatDialog) b).time : ((PushDialogItem) b).getLastMessage().getTs();
        return Long.compare(timeB, timeA);
    }

    @Override
    public List<ChatDialog> sliceDialogs(List<ChatDialog> dialogs, int type) {
        List<ChatDialog> result = new ArrayList<>();
        for (ChatDialog dialog : dialogs) {
            if (dialog.type == type) {
                // Type 2 dialogs are added as the same object. Dialogs of other matching types are
                // rebuilt with 64L and 0 passed in two slots instead of copied values.
                if (dialog.type == 2) {
                    result.add(dialog);
                } else {
                    result.add(new ChatDialog(dialog.name, dialog.titleMessage,
                            dialog.titleMessageId, dialog.titleUser,
                            dialog.titleMessageFlags, dialog.titleType, dialog.titleMime,
                            dialog.avatarHash, dialog.avatar, dialog.description,
                            dialog.links, dialog.inviteLink, dialog.id, dialog.author,
                            dialog.lastAccess, dialog.time, dialog.type,
                            64L, 0, dialog.permissions,
                            dialog.totalUsers, dialog.titleMessageId, dialog.language));
                }
            }
        }
        return result;
    }
}
