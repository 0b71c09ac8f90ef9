/*
 * Maps a channel title to a ChatSection. The text before the first colon picks the section by
 * case-insensitive match, and the text after it matters only for the MQL5 storage case. A title
 * without such a prefix can only match the hosting section.
 */
package unnamed;

public class ChannelTypes {

    public static ChatSection parseChannelType(String title) {
        int splitPoint = title.indexOf(":");

        // An index of 0 (leading colon) and -1 (no colon) both take the else branch. For example,
        // "Broker:X" splits at 6 into type "Broker" and subject "X".
        if (splitPoint > 0) {
            String type = title.substring(0, splitPoint);
            String subject = title.substring(splitPoint + 1);
            if ("Chat".equalsIgnoreCase(type)) {
                return ChatSection.CHAT;
            } else if ("Broker".equalsIgnoreCase(type)) {
                return ChatSection.BROKER;
            } else if ("MetaTrader 4 Terminal".equalsIgnoreCase(type)) {
                return ChatSection.TERMINAL;
            } else if ("MetaTrader 5 Terminal".equalsIgnoreCase(type)) {
                return ChatSection.TERMINAL;
            } else if ("MQL5.com".equalsIgnoreCase(type) || "MQL5".equalsIgnoreCase(type)) {
                if ("MQL5 Storage".equalsIgnoreCase(subject)) {
                    return ChatSection.STORAGE;
                } else {
                    return ChatSection.MQL5;
                }
            }
        } else {
            if (title.equalsIgnoreCase("Hosting Server")) {
                return ChatSection.HOSTING;
            }
        }
        // Unknown prefixes and unmatched prefix-less titles end here. A null title fails earlier
        // at indexOf.
        return ChatSection.OTHER;
    }
}
