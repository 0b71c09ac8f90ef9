package unnamed;

/**
 * @param <T> the type of the class implementing the interface
 */
public interface TypeRegistrable<T extends TypeRegistrable<T>> {
    <U> T register(Class<U> clazz, IoBiConsumer<? super U> parser);

}
