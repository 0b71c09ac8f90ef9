/*
 * Keeps the latest state in an observable value and also completes a one-shot result. A Success
 * completes it with that success, a Failure fails it with the failure's throwable, and other
 * states only update the observable. A new store starts in progress.
 */
package unnamed;

/** Stores and transmits {@link OperationState.State} events. */
public class ViewStateStore implements OperationState {
    private final ObservableValue<State> stateSubject = new ObservableValue<>();
    private final SingleResultSubject<State.Success> successSubject = SingleResultSubject.create();

    public ViewStateStore() {
        setState(OperationState.IN_PROGRESS);
    }

    public void setState(State state) {
        stateSubject.setValue(state);
        if (state instanceof State.Success) {
            successSubject.onSuccess((State.Success) state);
        } else if (state instanceof State.Failure) {
            State.Failure failure = (State.Failure) state;
            successSubject.onError(failure.getThrowable());
        }
    }
}
