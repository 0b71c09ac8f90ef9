/*
 * Keeps up to a fixed number of reusable objects in an array used as a stack. release pushes onto
 * the top, and acquire pops the most recently released object, or returns null when the pool is
 * empty.
 */
package unnamed;

class SimplePool<T> implements Pool<T> {
    private final Object[] pool;

    private int size;

    SimplePool(int maxPoolSize) {
        // Zero or negative capacity is rejected, since the pool could never hold anything.
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        pool = new Object[maxPoolSize];
    }

    @Override
    public boolean release(T instance) {
        // When the pool is full, the instance is not stored and false tells the caller it was
        // dropped.
        if (size < pool.length) {
            pool[size] = instance;
            size++;
            return true;
        }
        return false;
    }

    @Override
    public T acquire() {
        if (size > 0) {
            final int lastAvailableIndex = size - 1;
            @SuppressWarnings("unchecked")
            T instance = (T) pool[lastAvailableIndex];
            // Clearing the slot removes the pool's reference to an object it has handed out.
            pool[lastAvailableIndex] = null;
            size--;
            return instance;
        }
        return null;
    }

    @Override
    public void releaseAll(T[] elements, int count) {
        // count is capped at the array length, and elements beyond free capacity are skipped
        // silently. For example, with one free slot and three elements, only the first is kept. No
        // duplicate check is made here or in release.
        if (count > elements.length) {
            count = elements.length;
        }
        for (int i = 0; i < count; i++) {
            T element = elements[i];
            if (size < pool.length) {
                pool[size] = element;
                size++;
            }
        }
    }
}
