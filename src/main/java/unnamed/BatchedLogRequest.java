/*
 * Value type holding a non-null list of TradeResult entries as a LogRequestBatch. Equality and
 * hashing depend only on that list.
 */
package unnamed;

import java.util.List;

final class BatchedLogRequest extends LogRequestBatch {
    private final List<TradeResult> logRequests;

    @Override
    public List<TradeResult> getLogRequests() {
        return logRequests;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any LogRequestBatch, not only this class, and compares the lists element by
        // element through List.equals.
        if (o instanceof LogRequestBatch) {
            LogRequestBatch that = (LogRequestBatch) o;
            return logRequests.equals(that.getLogRequests());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash is (1 * 1000003) ^ list hash, which agrees with equals because only the list
        // takes part.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= logRequests.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "BatchedLogRequest{"
                + "logRequests=" + logRequests
                + "}";
    }

    BatchedLogRequest(List<TradeResult> logRequests) {
        // Null is rejected at construction, so getLogRequests never returns null; the given list
        // is kept as is, so later changes to it show through.
        if (logRequests == null) {
            throw new NullPointerException("Null logRequests");
        }
        this.logRequests = logRequests;
    }

}
