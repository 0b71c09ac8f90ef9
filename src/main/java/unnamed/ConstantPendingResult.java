/*
 * Pending result bound to a client and a fixed value; its overridden Status hook ignores the
 * Status passed in and returns the value given at construction.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

final class ConstantPendingResult<R extends StatusHolder> extends BasePendingResult<R> {
    private final R result;
    
    public ConstantPendingResult(final ApiClient client, final R result) {
        super(client);
        this.result = result;
    }
    
    @Override
    protected final R c(final Status status) {
        return this.result;
    }
}
