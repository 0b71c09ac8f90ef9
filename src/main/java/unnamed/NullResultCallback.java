/*
 * Mapper that turns every result into null.
 */
package unnamed;

final class NullResultCallback implements FutureUtils.Mapper {
    @Override
    public final Object convert(ApiResult result) {
        return null;
    }
}
