/*
 * Serves chat lists and search results to callers through Resource-wrapped callbacks. load and
 * search first send a loading state (or, for load, earlier items), then do their work on the
 * TaskExecutor and post results through TaskDispatcher. Per-channel lists live in
 * resultsByRequest. A second pass may append dialogs from a locale-based load whose result all
 * channels share in cachedDialogs, and the loading flag allows only one such load at a time.
 * search sends channel 1 to local message search and every other value to remote group search.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatMessage;
import net.syronix.channels.NotificationsBase;
import net.syronix.channels.PushDialogItem;

public class ChatDialogRepository implements DialogManager {
    /**
     * Keyed by channel id. Each load replaces the entry with an empty list, and the fetch later
     * replaces it with the built list; a missing entry makes late fetch results be ignored.
     */
    private final Map<Integer, List<Object>> resultsByRequest = new ConcurrentHashMap<>();

    private final ChatRepository api;
    private final NotificationsBase notifications;
    private final ChatListProcessor resultMapper;
    private final TaskExecutor executor;

    private volatile List<Object> cachedDialogs;
    /**
     * Set in loadCachedDialogs and reset only in finishDialogSearch; clear leaves it untouched.
     */
    private volatile boolean loading;

    public ChatDialogRepository(ChatRepository api, NotificationsBase notifications,
                                ChatListProcessor resultMapper, TaskExecutor executor) {
        this.api = api;
        this.notifications = notifications;
        this.resultMapper = resultMapper;
        this.executor = executor;
    }

    /**
     * Returns the shared list at once when present; otherwise starts one locale load. While such a
     * load is running and nothing is cached, a further request gets no callback.
     */
    private void loadCachedDialogs(List<Object> chats, ResultCallback<List<Object>> callback) {
        if (cachedDialogs != null) {
            callback.onResult(cachedDialogs);
        } else if (!loading) {
            loading = true;
            Locale locale = Locale.getDefault();
            api.loadDialogsForLocale(locale, new DialogsCallback(this, chats, callback));
        }
    }

    private void searchRemote(String term, int searchChannelId, boolean includeChannels,
                              ResultCallback<List<Object>> callback) {
        ArrayList<ChatDialog> myDialogs = new ArrayList<>();
        api.searchChats(term,
                new GroupSearchCallback(this, myDialogs, searchChannelId, term, includeChannels, callback));
    }

    private void searchLocal(String term, int channelId, boolean includePush,
                             ResultCallback<List<Object>> callback) {
        List<Object> result = new ArrayList<>();
        ArrayList<ChatMessage> messages = new ArrayList<>();
        // Message hits are converted with the channel id, which searchByType passes as 1 on this
        // path.
        if (api.searchMessages(term, true, messages)) {
            result.addAll(resultMapper.convertMessages(messages, channelId));
        }
        if (includePush) {
            List<PushDialogItem> pushMessages = new ArrayList<>();
            if (notifications.searchMessages(term, pushMessages) && !pushMessages.isEmpty()) {
                result.addAll(pushMessages);
                // prepareItems runs over the whole combined list, message results included, and
                // only when push matches were added.
                resultMapper.prepareItems(result);
            }
        }
        // The result list is never null, so the wrapper set by searchByType always posts success.
        if (callback != null) callback.onResult(result);
    }

    /**
     * Public static entry points that forward to the private handlers, so code outside this class
     * can reach them.
     */
    public static void onGroupSearchComplete(
            ChatDialogRepository owner, List myDialogs, int remoteLimit,
            String term, boolean includePush, ResultCallback callback, List list) {
        owner.collectGroupResults(myDialogs, remoteLimit, term, includePush, callback, list);
    }

    public static void onDialogSearchComplete(
            ChatDialogRepository owner, List chatDialogs,
            ResultCallback callback, ChatDialog[] dialogs) {
        owner.finishDialogSearch(chatDialogs, callback, dialogs);
    }

    private static void postIfNotNull(ResultCallback callback, List list) {
        if (callback != null) {
            callback.onResult(Resource.success(list));
        }
    }

    private void onDialogsFetched(int channelId, ResultCallback callback, List list) {
        // Null when clear ran after the fetch began, in which case nothing is posted.
        final List<Object> items = resultsByRequest.get(channelId);
        if (items == null) return;

        // Overwrites the shared cache even with null (no channel to recommend, or a failure); the
        // chats are posted either way.
        cachedDialogs = list;
        if (cachedDialogs != null) {
            // items is normally the list fetchAndPublish already posted, so this extends that same
            // list and posts it again.
            items.addAll(list);
        }
        TaskDispatcher.getInstance().post(() -> {
            postIfNotNull(callback, items);
        });
    }

    private void fetchAndPublish(int channelId, boolean hasCached,
                                 ResultCallback callback, boolean load) {
        List<Object> all = buildDialogList(channelId);
        resultsByRequest.put(channelId, all);
        // An empty list is posted only when hasCached is false; for example, hasCached true with
        // no chats posts nothing here.
        if (!all.isEmpty() || !hasCached) {
            TaskDispatcher.getInstance().post(() -> postIfNotNull(callback, all));
        }
        if (load) {
            loadCachedDialogs(all,
                    (ResultCallback<List<Object>>) list -> onDialogsFetched(channelId, callback, list));
        }
    }

    private void finishDialogSearch(List chatDialogs, ResultCallback callback, ChatDialog[] dialogs) {
        // A null or empty array reports null to the callback instead of a list.
        final boolean success = dialogs != null && dialogs.length > 0;
        if (success) {
            final List<Object> result = resultMapper.appendDialogs(dialogs, chatDialogs);
            if (callback != null) {
                callback.onResult(result);
            }
        } else {
            if (callback != null) {
                callback.onResult(null);
            }
        }
        loading = false;
    }

    private static void postResultOrEmpty(ResultCallback callback, List list) {
        if (callback != null) {
            // A null list becomes Resource.error(); any other list, empty included, becomes
            // Resource.success.
            if (list != null) {
                callback.onResult(Resource.success(list));
            } else {
                callback.onResult(Resource.error());
            }
        }
    }

    private static void postResultOrEmptyAsync(ResultCallback callback, List list) {
        TaskDispatcher.getInstance().post(() -> postResultOrEmpty(callback, list));
    }

    private static void deliverResultOrEmpty(ResultCallback callback, List list) {
        if (callback != null) {
            if (list != null) {
                callback.onResult(Resource.success(list));
            } else {
                callback.onResult(Resource.error());
            }
        }
    }

    private static void deliverResultOrEmptyAsync(ResultCallback callback, List list) {
        TaskDispatcher.getInstance().post(() -> deliverResultOrEmpty(callback, list));
    }

    private void searchByType(int type, String term, boolean includePush,
                              ResultCallback callback) {
        // The channel id doubles as the search type: 1 searches local messages, and any other
        // value searches groups remotely.
        if (type == 1) {
            searchLocal(term, type, includePush,
                    (ResultCallback<List<Object>>) list -> postResultOrEmptyAsync(callback, list));
        } else {
            searchRemote(term, type, includePush,
                    (ResultCallback<List<Object>>) list -> deliverResultOrEmptyAsync(callback, list));
        }
    }

    private void collectGroupResults(List myDialogs, int remoteLimit, String term,
                                     boolean includePush, ResultCallback callback, List list) {
        if (list != null) {
            // Remote and local chat matches are each cut by sliceDialogs with the same limit, and
            // push groups are then appended uncut.
            myDialogs.addAll(resultMapper.sliceDialogs(list, remoteLimit));
        }
        ArrayList<ChatDialog> local = new ArrayList<>();
        if (api.searchChatsLocal(term, local)) {
            myDialogs.addAll(resultMapper.sliceDialogs(local, remoteLimit));
        }
        if (includePush) {
            ArrayList<PushDialogItem> push = new ArrayList<>();
            if (notifications.searchGroups(term, push)) {
                myDialogs.addAll(push);
            }
        }
        if (callback != null) {
            callback.onResult(myDialogs);
        }
    }

    private List<Object> buildDialogList(int channelId) {
        final List<Object> all = new ArrayList<>();
        // -1 asks the repository for every chat; other ids are narrowed by filterItems, and only
        // after a successful load.
        final boolean showAll = channelId == -1;
        if (api.loadDialogs(showAll, all)) {
            return resultMapper.filterItems(all, channelId);
        }
        return all;
    }

    @Override
    public void load(int channelId, boolean hasCached, boolean load,
                     ResultCallback<Resource<List<Object>>> callback) {
        if (callback != null) {
            // A repeat load shows stored items at once, but only when they are non-empty. For
            // example, 3 stored items for channel 5 are sent as success, while an empty stored
            // list sends nothing.
            if (resultsByRequest.containsKey(channelId)) {
                final List<Object> items = resultsByRequest.get(channelId);
                if (items != null && !items.isEmpty()) {
                    callback.onResult(Resource.success(items));
                }
            } else {
                callback.onResult(Resource.loading());
            }
        }

        // The entry is reset before the background work starts, so a load issued in the meantime
        // sees an empty list and sends no early result.
        resultsByRequest.put(channelId, new ArrayList<>());
        executor.execute(() -> fetchAndPublish(channelId, hasCached, callback, load));
    }

    @Override
    public void clear() {
        resultsByRequest.clear();
        cachedDialogs = null;
    }

    @Override
    public void search(String term, int channelId, boolean includePush, ResultCallback<Resource<List<Object>>> callback) {
        if (callback != null) {
            callback.onResult(Resource.loading());
        }
        executor.execute(() -> searchByType(channelId, term, includePush, callback));
    }
}
