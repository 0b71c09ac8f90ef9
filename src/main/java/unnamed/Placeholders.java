/*
 * Exposes a static method that takes an int and does nothing.
 */
package unnamed;

public class Placeholders
{
    public static void reserve(final int n) {
    }
}
