// Stands in for the native library libchannels: avatars of chats and users, kept with the in-memory chat.
package net.syronix.channels.shadows;

import net.syronix.channels.NativeAvatar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeAvatar.class)
public class ShadowNativeAvatar {

    @Implementation
    protected static boolean setAvatar(long id, byte[] data) {
        synchronized (ChatStore.LOCK) {
            if (data == null)
                ChatStore.avatars.remove(id);
            else
                ChatStore.avatars.put(id, data.clone());
            ChatStore.save();
        }
        return true;
    }

    /**
     * Size of the avatar of the chat or user; with a buffer, the avatar is copied into it. -1 when
     * there is none (or the buffer is too small); 0 is not used.
     */
    @Implementation
    protected static int getAvatar(long id, byte[] hash, boolean large, byte[] data) {
        byte[] avatar;
        synchronized (ChatStore.LOCK) {
            avatar = ChatStore.avatars.get(id);
        }
        if (avatar == null)
            return -1;
        if (data != null) {
            if (data.length < avatar.length)
                return -1;
            System.arraycopy(avatar, 0, data, 0, avatar.length);
        }
        return avatar.length;
    }
}
