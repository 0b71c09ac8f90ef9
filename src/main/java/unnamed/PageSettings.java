package unnamed;

/**
 * How a paged list loads: items per page, how close to an end of the loaded items an access must
 * come to load the next page, whether unloaded items are shown as placeholders, and the size of
 * the first load.
 */
public class PageSettings {

    public final int pageSize;
    public final int prefetchDistance;
    public final boolean enablePlaceholders;
    public final int initialLoadSize;

    /**
     * Values are stored as given without checks, so callers must pass sizes that make sense, e.g.
     * pageSize 20 with prefetchDistance 5.
     */
    public PageSettings(int pageSize, int prefetchDistance, boolean enablePlaceholders, int initialLoadSize) {
        this.pageSize = pageSize;
        this.prefetchDistance = prefetchDistance;
        this.enablePlaceholders = enablePlaceholders;
        this.initialLoadSize = initialLoadSize;
    }
}
