/*
 * Declares one abstract execute step for subclasses to supply their work.
 */
package unnamed;

public abstract class ActionTask {
    public abstract void execute();
}
