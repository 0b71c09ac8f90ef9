/*
 * Watches a stream of state changes and reports them to optional listeners, returning DONE for
 * every event. apply tests each event against flags and state left by earlier events before
 * updating them, so each event is judged by what came before it. The progress listener hears
 * whether each event is loading, and the start listener hears, on each state change where start,
 * load and end are all completed, whether it is the first such change.
 */
package unnamed;

public class StateTracker implements UnaryFunction<StateChange, Completion> {
    private boolean seenStart;
    private boolean completed;
    private boolean firstEvent = true;
    private ClickListener cancellable;
    private ResultCallback5<Boolean> startListener;
    private ResultCallback5<Boolean> progressListener;
    private ProgressState lastState;

    private boolean isStartEvent(StateChange event) {
        return seenStart && (event.getPhase() instanceof Phase.Completed);
    }

    private boolean isLoadingEvent(StateChange event) {
        return event.getPhase() instanceof Phase.Loading;
    }

    private boolean isChangeEvent(StateChange event) {
        return lastState != null && !lastState.equals(event.getState())
                && event.getState().getStart() instanceof Phase.Completed
                && event.getState().getLoad() instanceof Phase.Completed
                && event.getState().getEnd() instanceof Phase.Completed;
    }

    private boolean isCompleteEvent(StateChange event) {
        return event.getCompletion() instanceof Phase.Completed;
    }

    @Override
    public Completion apply(StateChange event) {
        // Completion needs a loading event first: Loading, then an event whose phase and
        // completion are both Completed, sets completed, fires the cancellable once and clears it.
        if (isStartEvent(event) && isCompleteEvent(event)) {
            completed = true;
            if (cancellable != null) {
                cancellable.onClick();
                cancellable = null;
            }
        }
        if (!seenStart)
            seenStart = isLoadingEvent(event);
        if (progressListener != null)
            progressListener.onResult(isLoadingEvent(event));
        if (isChangeEvent(event) && startListener != null) {
            startListener.onResult(firstEvent);
            firstEvent = false;
        }
        // Stored last so that isChangeEvent compares against the previous event's state.
        lastState = event.getState();
        return Completion.DONE;
    }

    public boolean isCompleted() {
        return completed;
    }

    public StateTracker setStartListener(ResultCallback5<Boolean> listener) {
        startListener = listener;
        return this;
    }

    public StateTracker setCancellable(ClickListener listener) {
        cancellable = listener;
        return this;
    }

    public StateTracker setProgressListener(ResultCallback5<Boolean> listener) {
        progressListener = listener;
        return this;
    }
}
