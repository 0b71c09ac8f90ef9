package unnamed;

import java.util.List;

import net.syronix.channels.MessageTag;

/**
 * Finds a message's tag of a given kind.
 */
public final class TagUtils {
    private TagUtils() {
    }

    /**
     * The first tag of exactly the given class, or null.
     */
    public static <T extends MessageTag> T findTag(List<MessageTag> tags, Class<T> type) {
        if (tags == null)
            return null;
        for (MessageTag tag : tags) {
            // The match is on the exact class, so subclasses of type are not found; null entries
            // are skipped.
            if (tag != null && tag.getClass() == type)
                return type.cast(tag);
        }
        return null;
    }
}
