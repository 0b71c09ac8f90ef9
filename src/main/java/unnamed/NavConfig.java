package unnamed;

/**
 * The navigation graph a tablet page hosts: the graph, its start destination, the destination
 * shown beside it, and the page's panel mode.
 */
public final class NavConfig {
    public final int graphId;
    public final int startDestination;
    public final int secondaryDestination;
    /**
     * Panel mode as the page reads it.
     */
    public final byte mode;

    /**
     * All fields are final, so a config never changes after it is built.
     */
    public NavConfig(int graphId, int startDestination, int secondaryDestination, byte mode) {
        this.graphId = graphId;
        this.startDestination = startDestination;
        this.secondaryDestination = secondaryDestination;
        this.mode = mode;
    }
}
