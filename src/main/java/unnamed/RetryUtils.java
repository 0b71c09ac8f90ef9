/*
 * Calls a function repeatedly, feeding each result into the next input; retries below 1 mean a
 * single call.
 */
package unnamed;

public final class RetryUtils {
    public static <TInput, TResult, TException extends Throwable> TResult retry(final int retries,
            final TInput initialInput, final ThrowingFunction<TInput, TResult, TException> call,
            final Combiner<TInput, TResult> nextInput) throws TException {
        if (retries < 1)
            return call.apply(initialInput);

        int reps = retries;
        TResult result;
        TInput input = initialInput;

        // With retries 3, calls run with reps 3, 2 and 1, stopping after the third or as soon as
        // nextInput returns null; the last result is returned.
        do {
            result = call.apply(input);
            input = nextInput.combine(input, result);
        } while (input != null && --reps >= 1);

        return result;
    }
}
