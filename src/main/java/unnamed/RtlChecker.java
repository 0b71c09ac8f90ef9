/*
 * Declares isRtl, a yes-or-no check over the start to end range of a text.
 */
package unnamed;

public interface RtlChecker {
    boolean isRtl(CharSequence text, int start, int end);
}
