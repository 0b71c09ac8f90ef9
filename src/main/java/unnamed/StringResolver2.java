package unnamed;

public interface StringResolver2 {
    /**
     * Looks up the text for a string resource id.
     */
    String getString(int stringResId);
}
