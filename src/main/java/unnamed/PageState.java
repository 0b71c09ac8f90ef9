package unnamed;

import java.util.List;

/**
 * What a paged list has loaded when its source is replaced: the pages and the last position read,
 * from which the new source picks its first key.
 */
public class PageState<K, V> {

    private final List<PageSource.Result.Page<K, V>> pages;
    /**
     * Null when no position has been read yet. The new source must then pick its own key.
     */
    private final Integer anchorPosition;

    /**
     * Pages are kept as passed, so later changes to that list show here.
     */
    public PageState(List<PageSource.Result.Page<K, V>> pages, Integer anchorPosition) {
        this.pages = pages;
        this.anchorPosition = anchorPosition;
    }

    public List<PageSource.Result.Page<K, V>> getPages() {
        return pages;
    }

    public Integer getAnchorPosition() {
        return anchorPosition;
    }
}
