/*
 * Single-method contract for anything that can supply a character sequence on demand.
 */
package unnamed;

public interface TextSource {
    CharSequence getText();
}
