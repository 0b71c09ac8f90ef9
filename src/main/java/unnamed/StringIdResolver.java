/*
 * Maps a string resource id to its text.
 */
package unnamed;

public interface StringIdResolver {
    String getString(int stringResId);
}
