package unnamed;

/**
 * A visitor id is a positive decimal number that fits a long (ContactDevSender reads it as one).
 */
public class UniqValidator {
    public boolean isValid(String uniq) {
        // At most 19 digits. Values above Long.MAX_VALUE still fail the parse below.
        if (uniq == null || !uniq.matches("[0-9]{1,19}")) {
            return false;
        }
        try {
            return Long.parseLong(uniq) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
