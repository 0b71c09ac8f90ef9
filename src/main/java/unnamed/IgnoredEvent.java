package unnamed;

/**
 * An event that the tracker lets through every time and keeps no record of.
 */
public class IgnoredEvent extends NamedParams {
    public IgnoredEvent(String name) {
        super(name);
    }
}
