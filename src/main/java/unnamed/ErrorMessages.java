/*
 * Maps numeric request and authentication result codes to string resource ids. getMessageResId
 * returns 0 for any code without an entry: code 14 gives the invalid-OTP message, while code 5
 * gives 0, which callers must treat as meaning there is no message.
 */
package unnamed;

import java.util.HashMap;

import net.syronix.metatrader4.R;

public class ErrorMessages {

    /**
     * Filled once in the static block and never modified afterward.
     */
    private static final HashMap<Integer, Integer> messageByCode = new HashMap<>();
    static {
        messageByCode.put(2, R.string.request_common_error);
        messageByCode.put(3, R.string.request_invalid);
        messageByCode.put(6, R.string.request_no_connection);
        messageByCode.put(9, R.string.ret_auth_account_disabled);
        messageByCode.put(4, R.string.ret_auth_server_busy);
        messageByCode.put(14, R.string.ret_auth_otp_invalid);
        messageByCode.put(13, R.string.ret_auth_otp_need_secret);
    }

    public static int getMessageResId(int code) {
        Integer resId = messageByCode.get(code);
        return (resId == null) ? 0 : resId;
    }
}
