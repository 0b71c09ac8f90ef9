/*
 * Appends a short identity form of an object: its class name, an opening brace and its identity
 * hash in hex, or "null" for a null object.
 */
package unnamed;

public class ObjectDescriber {

    public static void appendDescription(Object obj, StringBuilder description) {
        if (obj == null) {
            description.append("null");
            return;
        }
        final Class<?> clazz = obj.getClass();
        String className = clazz.getSimpleName();
        // Anonymous classes have an empty simple name, so the part after the last dot of the full
        // name is used, such as Outer$1. No closing brace is added.
        if (className.length() <= 0) {
            className = obj.getClass().getName();
            final int dot = className.lastIndexOf('.');
            if (dot > 0) {
                className = className.substring(dot + 1);
            }
        }
        description.append(className);
        description.append('{');
        description.append(Integer.toHexString(System.identityHashCode(obj)));
    }
}
