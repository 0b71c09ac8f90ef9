/*
 * Forwards the source and throwable unchanged to wi.a and adds no handling of its own.
 */
package unnamed;

public final class Errors {

    public static void report(mp1<?> source, Throwable throwable) {
        wi.a(source, throwable);
    }
}
