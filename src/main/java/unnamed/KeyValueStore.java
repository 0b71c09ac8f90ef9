package unnamed;

/**
 * String-keyed store of JsValue entries.
 */
public interface KeyValueStore {
    boolean contains(String key);

    void put(String key, JsValue value);

    JsValue get(String key);
}
