package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * The marker a load returns when its result will come later through its callback.
 */
public final class CoroutineMarkers {

    private CoroutineMarkers() {
    }

    /**
     * A Java load returning this must later resume its continuation with the result.
     */
    public static Object suspended() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
