package unnamed;

import com.google.android.gms.common.api.Status;

public class StatusException extends ApiStatusException {

    /**
     * @param status The status corresponding to this exception.
     */
    public StatusException(Status status) {
        // Wraps the given status as an exception.
        super(status);
    }
}
