/*
 * Checks that text is non-empty and wraps the outcome, marking it valid only for VALID.
 */
package net.syronix.channels;

import android.text.TextUtils;

import unnamed.ValidationResult;

public class TextValidator {

    public ValidationResult checkNotEmpty(String text) {
        // Null and "" count as empty. A whitespace-only string such as " " passes.
        if (TextUtils.isEmpty(text)) {
            return ValidationResult.ERR_EMPTY;
        }

        return ValidationResult.VALID;
    }

    public TextValidationResult validate(String text) {
        TextValidationResult out = new TextValidationResult();
        out.result = checkNotEmpty(text);

        if (out.result == ValidationResult.VALID) {
            out.valid = true;
        }

        return out;
    }

    public class TextValidationResult {
        public boolean valid;
        public ValidationResult result;
    }

}
