package unnamed;

/**
 * A single action with no arguments.
 */
public interface TaskAction {
    void execute();
}
