package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The chat module's folders under the app's storage. Each path ends with a separator, because
 * callers append file names to it.
 */
public class ContextStorage implements LabelProvider {
    private final Context context;

    /**
     * The folders sit under the app's private files dir. Each getter creates its folder when it is
     * missing.
     */
    public ContextStorage(Context context) {
        this.context = context;
    }

    /**
     * Returns the path with a trailing separator, e.g. "<files>/chat/", so a caller writes folder
     * + "chat.dat". The return value of mkdirs is not checked.
     */
    private static String folder(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists())
            dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Working folder: temporary downloads, avatars, the push message base.
     */
    @Override
    public String getTitle() {
        return folder(context.getFilesDir(), "chat");
    }

    /**
     * Data folder of the chat bases (chat.dat, dialogs.dat, friends.dat, miniatures.dat).
     */
    @Override
    public String getSubtitle() {
        return folder(context.getFilesDir(), "chat_bases");
    }

    /**
     * Folder of the files the user shares into chats.
     */
    @Override
    public String getDescription() {
        return folder(context.getFilesDir(), "chat_uploads");
    }
}
