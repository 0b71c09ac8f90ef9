/*
 * Checks a login against ordered rules: null, length over 32, an "auto_" prefix, the character
 * pattern, then at least one letter or digit. It wraps the first failing rule, or VALID, in a
 * result object.
 */
package net.syronix.channels;

import java.util.regex.Pattern;

import unnamed.LoginCheckResult;

public class LoginValidator {

    /**
     * The first and last characters come from hyphen, underscore, a-z and 0-9, and dots are
     * allowed only in the middle. Total length is 3 to 32: "a.b" matches, while "ab" and ".ab" do
     * not.
     */
    private static final Pattern loginPattern =
            Pattern.compile("^([\\-_a-z0-9]){1}([\\-._a-z0-9]){1,30}([\\-_a-z0-9]){1}$");

    private static LoginCheckResult checkLogin(String login) {
        if (login == null) {
            return LoginCheckResult.ERR_NULL;
        }
        if (login.length() > 32) {
            return LoginCheckResult.ERR_NUM_OR_LETTERS_LIMIT;
        }
        // This prefix check is case-sensitive on the raw input, so "Auto_x" passes this step.
        if (login.startsWith("auto_")) {
            return LoginCheckResult.ERR_AUTO_LOGIN;
        }

        // Lowercasing first lets uppercase letters through.
        if (!loginPattern.matcher(login.toLowerCase()).matches()) {
            return LoginCheckResult.ERR_NOT_MATCH_PATTERN;
        }

        int countNumber = 0, countLetters = 0;
        for (int i = 0; i < login.length(); i++) {
            if (Character.isLetter(login.charAt(i))) {
                countLetters += 1;
            }
            if (Character.isDigit(login.charAt(i))) {
                countNumber += 1;
            }
        }

        // A single letter or digit is enough. Inputs such as "___" or "-.-" fail with
        // ERR_NUM_OR_LETTERS_LIMIT.
        if (countNumber > 0 || countLetters > 0) {
            return LoginCheckResult.VALID;
        }

        return LoginCheckResult.ERR_NUM_OR_LETTERS_LIMIT;
    }

    public LoginValidationResult validate(String login) {
        LoginValidationResult out = new LoginValidationResult();
        out.result = checkLogin(login);

        // valid stays false for every result other than VALID.
        if (out.result == LoginCheckResult.VALID) {
            out.valid = true;
        }

        return out;
    }

    public class LoginValidationResult {
        public boolean valid;
        public LoginCheckResult result;
    }

}
