/*
 * validate runs the checks in a fixed order and returns the first failure, so an address that
 * fails several checks reports only the earliest. Only the domain check reads resources and writes
 * to the logger, and it is skipped when no context is available.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.Locale;
import java.util.function.Supplier;

import net.syronix.channels.R;

/**
 * Checks a registration email: present, long enough, shaped like an address, and not at one of
 * the throwaway mail domains listed in the fake_email_domains resource.
 */
public class EmailValidator {
    private static final int MIN_LENGTH = 6;

    private final Supplier<Context> contextSupplier;
    private final ChatLogger logger;

    public EmailValidator(Supplier<Context> contextSupplier, ChatLogger logger) {
        this.contextSupplier = contextSupplier;
        this.logger = logger;
    }

    public EmailStatus validate(String email) {
        // Only null and "" stop here; a string of spaces passes, trims to nothing and then fails
        // on length.
        if (TextUtils.isEmpty(email)) {
            return EmailStatus.ERR_EMPTY;
        }
        email = email.trim();
        if (email.length() < MIN_LENGTH) {
            return EmailStatus.ERR_LENGTH_MIN;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return EmailStatus.ERR_NOT_MATCH_PATTERN;
        }
        if (isFakeDomain(getDomain(email))) {
            logger.log("MQL5 Registration", "Fake email domain: " + getDomain(email));
            return EmailStatus.ERR_FAKE_EMAIL;
        }
        return EmailStatus.VALID;
    }

    /** The part after the last "@", lower-cased; "" when there is none. */
    public String getDomain(String email) {
        if (email == null) {
            return "";
        }
        int at = email.lastIndexOf('@');
        return at < 0 ? "" : email.substring(at + 1).trim().toLowerCase(Locale.US);
    }

    private boolean isFakeDomain(String domain) {
        // With no context the domain is never compared, and an address that passed the earlier
        // checks counts as VALID.
        Context context = contextSupplier.get();
        if (context == null || TextUtils.isEmpty(domain)) {
            return false;
        }
        for (String fake : context.getResources().getStringArray(R.array.fake_email_domains)) {
            // A listed domain matches itself and its subdomains: with "example.com" listed,
            // "mail.example.com" matches but "notexample.com" does not, because of the required
            // dot.
            if (domain.equals(fake) || domain.endsWith("." + fake)) {
                return true;
            }
        }
        return false;
    }
}
