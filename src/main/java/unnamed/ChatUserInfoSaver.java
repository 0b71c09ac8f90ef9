/*
 * Writes a user's profile into a preference store: the whole info object under one key, plus
 * separate name, phone and email entries derived from it. The full name is split on spaces into
 * first, middle and last parts. The phone is reduced to its digits behind a leading "+". Empty
 * fields leave the matching entries untouched.
 */
package unnamed;

import android.text.TextUtils;

public class ChatUserInfoSaver {

    private final PreferenceStore editor;

    public ChatUserInfoSaver(PreferenceStore editor) {
        this.editor = editor;
    }

    /**
     * Keeps only digits after a leading "+"; for example, "(49) 123-45" gives "+4912345", and
     * input with no digits gives "+".
     */
    private String formatPhone(String phone) {
        if (phone == null)
            return null;
        StringBuilder builder = new StringBuilder("+");
        for (int i = 0; i < phone.length(); i++) {
            char ch = phone.charAt(i);
            if (Character.isDigit(ch))
                builder.append(ch);
        }
        return builder.toString();
    }

    public void saveUserInfo(ChatUserInfo info) {
        if (info == null)
            return;
        // The whole object is stored even when all of its fields are empty.
        editor.putObject("Chat.UserInfoData", info);
        if (!TextUtils.isEmpty(info.fullName)) {
            editor.putString("full_name", info.fullName);
            // Splits on single spaces, so "Anna Maria Lee" gives name, middle and last. "Anna Lee"
            // clears the middle name. One word, or four or more, goes whole into name. "Anna  Lee"
            // with two spaces yields three parts, so the middle name becomes "".
            String[] fullName = info.fullName.split(" ");
            if (fullName.length == 2) {
                editor.putString("name", fullName[0]);
                editor.putString("middle_name", null);
                editor.putString("last_name", fullName[1]);
            } else if (fullName.length == 3) {
                editor.putString("name", fullName[0]);
                editor.putString("middle_name", fullName[1]);
                editor.putString("last_name", fullName[2]);
            } else {
                editor.putString("name",info.fullName);
                editor.putString("middle_name", null);
                editor.putString("last_name", null);
            }
        }
        // An empty phone or email keeps whatever value is already stored.
        if (!TextUtils.isEmpty(info.phone))
            editor.putString("phone", formatPhone(info.phone));
        if (!TextUtils.isEmpty(info.email))
            editor.putString("email", info.email);
    }
}
