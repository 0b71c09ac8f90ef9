/*
 * Exposes a static int wrap that delegates directly to WrapperImpl.wrap.
 */
package unnamed;

public final class IntWrapper extends BaseWrapper {

	static public int wrap(final int i) {
		return WrapperImpl.wrap(i);
	}
}
