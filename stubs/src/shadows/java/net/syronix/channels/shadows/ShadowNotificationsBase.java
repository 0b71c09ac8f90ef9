// Stands in for the native library libchannels: the push message store, grouped by author and category, saved to the messages base file.
package net.syronix.channels.shadows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.syronix.channels.EnrichMessageTag;
import net.syronix.channels.LastMessage;
import net.syronix.channels.MessageTag;
import net.syronix.channels.NotificationsBase;
import net.syronix.channels.PushDialogItem;
import net.syronix.channels.PushMessage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(NotificationsBase.class)
public class ShadowNotificationsBase {

    static final class Rec implements Serializable {
        private static final long serialVersionUID = 1L;
        long id;
        long time;
        int category;
        String author;
        String payload;
        boolean isNew = true;
        String enrichTitle;
        String enrichUrl;
        String enrichSite;
        String enrichText;
        byte[] enrichImage;
        int enrichWidth;
        int enrichHeight;
        boolean enriched;
    }

    /** Messages by base path, oldest first, so every NotificationsBase on one file sees one store. */
    private static final Map<String, ArrayList<Rec>> BASES = new HashMap<>();

    @Resetter
    public static void reset() {
        synchronized (BASES) {
            BASES.clear();
        }
    }

    private String path;
    private ArrayList<Rec> messages = new ArrayList<>();
    private final ArrayList<Rec> filtered = new ArrayList<>();

    private static String groupOf(Rec rec) {
        return rec.author + "_" + rec.category;
    }

    private static PushMessage message(Rec rec) {
        MessageTag[] tags = null;
        if (rec.enriched) {
            tags = new MessageTag[] {
                new EnrichMessageTag(0, rec.payload == null ? 0 : rec.payload.length(), rec.enrichUrl, rec.enrichTitle,
                        rec.enrichSite, rec.enrichText, rec.enrichWidth, rec.enrichHeight, rec.enrichImage)
            };
        }
        return new PushMessage(rec.id, rec.category, rec.author, rec.payload, rec.time, rec.isNew, tags);
    }

    private LinkedHashMap<String, ArrayList<Rec>> groups() {
        LinkedHashMap<String, ArrayList<Rec>> groups = new LinkedHashMap<>();
        for (Rec rec : messages)
            groups.computeIfAbsent(groupOf(rec), key -> new ArrayList<>()).add(rec);
        return groups;
    }

    private List<Rec> inGroup(String group) {
        ArrayList<Rec> list = new ArrayList<>();
        for (Rec rec : messages) {
            if (groupOf(rec).equals(group))
                list.add(rec);
        }
        return list;
    }

    private static PushDialogItem item(String group, List<Rec> list) {
        if (list.isEmpty())
            return null;
        Rec last = list.get(list.size() - 1);
        return new PushDialogItem(last.author, group, last.category, new LastMessage(last.id, last.time, last.payload));
    }

    private void save() {
        if (path == null)
            return;
        File file = new File(path);
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(messages);
        } catch (IOException ignored) {
            // kept in memory only
        }
    }

    @SuppressWarnings("unchecked")
    @Implementation
    protected boolean baseInitialize(String path, boolean fixVersion) {
        synchronized (BASES) {
            this.path = path;
            ArrayList<Rec> existing = BASES.get(path);
            if (existing == null) {
                existing = new ArrayList<>();
                File file = new File(path);
                if (file.isFile()) {
                    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                        existing.addAll((List<Rec>) in.readObject());
                    } catch (IOException | ClassNotFoundException | RuntimeException ignored) {
                        // an unreadable base starts empty
                    }
                }
                BASES.put(path, existing);
            }
            messages = existing;
            return true;
        }
    }

    @Implementation
    protected void baseShutdown() {
        synchronized (BASES) {
            save();
        }
    }

    /**
     * Stores a push message; false when one with the same id is held already.
     */
    @Implementation
    protected boolean add(long id, long timestamp, int category, String icon, String encrypted) {
        synchronized (BASES) {
            for (Rec rec : messages) {
                if (rec.id == id)
                    return false;
            }
            Rec rec = new Rec();
            rec.id = id;
            rec.time = timestamp;
            rec.category = category;
            rec.author = icon == null ? "" : icon;
            rec.payload = encrypted;
            messages.add(rec);
            messages.sort((a, b) -> Long.compare(a.time, b.time));
            save();
            return true;
        }
    }

    @Implementation
    protected boolean addEnrichment(long messageId, String title, String description, String action, String image,
                                    byte[] icon, int color, int vibration) {
        synchronized (BASES) {
            for (Rec rec : messages) {
                if (rec.id == messageId) {
                    rec.enriched = true;
                    rec.enrichTitle = title;
                    rec.enrichUrl = description;
                    rec.enrichSite = action;
                    rec.enrichText = image;
                    rec.enrichImage = icon;
                    rec.enrichWidth = color;
                    rec.enrichHeight = vibration;
                    save();
                    return true;
                }
            }
            return false;
        }
    }

    @Implementation
    protected boolean delete(long id) {
        synchronized (BASES) {
            boolean removed = messages.removeIf(rec -> rec.id == id);
            if (removed)
                save();
            return removed;
        }
    }

    @Implementation
    protected void deleteAll() {
        synchronized (BASES) {
            messages.clear();
            filtered.clear();
            save();
        }
    }

    @Implementation
    protected void deleteAllInGroup(String group) {
        synchronized (BASES) {
            messages.removeIf(rec -> groupOf(rec).equals(group));
            save();
        }
    }

    @Implementation
    protected void filter(String substring) {
        synchronized (BASES) {
            filtered.clear();
            for (Rec rec : messages) {
                if (substring == null || substring.isEmpty() || ChatStore.contains(rec.payload, substring)
                        || ChatStore.contains(rec.author, substring))
                    filtered.add(rec);
            }
        }
    }

    @Implementation
    protected int filteredCount() {
        synchronized (BASES) {
            return filtered.size();
        }
    }

    @Implementation
    protected PushMessage getFiltered(int position) {
        synchronized (BASES) {
            return position >= 0 && position < filtered.size() ? message(filtered.get(position)) : null;
        }
    }

    /**
     * One item per group, the group with the newest message first.
     */
    @Implementation
    protected PushDialogItem[] getAllGroups() {
        synchronized (BASES) {
            ArrayList<PushDialogItem> items = new ArrayList<>();
            ArrayList<Map.Entry<String, ArrayList<Rec>>> entries = new ArrayList<>(groups().entrySet());
            entries.sort((a, b) -> Long.compare(b.getValue().get(b.getValue().size() - 1).time,
                    a.getValue().get(a.getValue().size() - 1).time));
            for (Map.Entry<String, ArrayList<Rec>> entry : entries)
                items.add(item(entry.getKey(), entry.getValue()));
            return items.toArray(new PushDialogItem[0]);
        }
    }

    @Implementation
    protected PushDialogItem getGroup(String id) {
        synchronized (BASES) {
            return id == null ? null : item(id, inGroup(id));
        }
    }

    @Implementation
    protected PushMessage getById(long id) {
        synchronized (BASES) {
            for (Rec rec : messages) {
                if (rec.id == id)
                    return message(rec);
            }
            return null;
        }
    }

    @Implementation
    protected PushMessage getByPosition(int position, String group) {
        synchronized (BASES) {
            List<Rec> list = inGroup(group);
            return position >= 0 && position < list.size() ? message(list.get(position)) : null;
        }
    }

    @Implementation
    protected int getCountInGroup(String group) {
        synchronized (BASES) {
            return inGroup(group).size();
        }
    }

    @Implementation
    protected PushMessage getLastMessage(String group) {
        synchronized (BASES) {
            List<Rec> list = inGroup(group);
            return list.isEmpty() ? null : message(list.get(list.size() - 1));
        }
    }

    @Implementation
    protected int getUnreadCount(String group) {
        synchronized (BASES) {
            int count = 0;
            for (Rec rec : messages) {
                if (rec.isNew && (group == null || groupOf(rec).equals(group)))
                    count++;
            }
            return count;
        }
    }

    @Implementation
    protected void markCategoryAsRead(String group) {
        synchronized (BASES) {
            for (Rec rec : messages) {
                if (group == null || groupOf(rec).equals(group))
                    rec.isNew = false;
            }
            save();
        }
    }

    @Implementation
    protected void markMessageAsRead(long messageId) {
        synchronized (BASES) {
            for (Rec rec : messages) {
                if (rec.id == messageId)
                    rec.isNew = false;
            }
            save();
        }
    }

    @Implementation
    protected boolean searchGroups(String search, List<PushDialogItem> ret) {
        if (ret == null)
            return false;
        synchronized (BASES) {
            for (Map.Entry<String, ArrayList<Rec>> entry : groups().entrySet()) {
                Rec first = entry.getValue().get(0);
                if (search == null || search.isEmpty() || ChatStore.contains(first.author, search))
                    ret.add(item(entry.getKey(), entry.getValue()));
            }
            return true;
        }
    }

    /**
     * The groups holding a message with the text, each shown with its newest matching message.
     */
    @Implementation
    protected boolean searchMessages(String query, List<PushDialogItem> ret) {
        if (ret == null || query == null)
            return false;
        synchronized (BASES) {
            for (Map.Entry<String, ArrayList<Rec>> entry : groups().entrySet()) {
                ArrayList<Rec> matches = new ArrayList<>();
                for (Rec rec : entry.getValue()) {
                    if (ChatStore.contains(rec.payload, query))
                        matches.add(rec);
                }
                if (!matches.isEmpty())
                    ret.add(item(entry.getKey(), matches));
            }
            return true;
        }
    }

    @Implementation
    protected int total() {
        synchronized (BASES) {
            return messages.size();
        }
    }
}
