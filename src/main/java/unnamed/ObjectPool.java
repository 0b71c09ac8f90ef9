package unnamed;

/**
 * Pool of reusable objects.
 */
public interface ObjectPool<T> {
    /**
     * Takes an object from the pool.
     *
     * @return object
     */
    T acquire();

    /**
     * Puts an object back into the pool.
     *
     * @param element the object to add
     */
    boolean release(T element);
}
