/*
 * Declares a single no-argument method that returns an untyped Object.
 */
package unnamed;

public interface ValueProvider
{
    Object get();
}
