package unnamed;

import java.util.Locale;

import net.syronix.channels.SignedQueryBuilder;

/**
 * Tells the chat web API the user's language.
 */
public class DefaultRequestDecorator implements RequestDecorator {
    @Override
    public void decorate(SignedQueryBuilder builder) {
        // The two-letter language code, e.g. "en", read again on each request.
        builder.appendParam("lang", Locale.getDefault().getLanguage());
    }
}
