/*
 * Abstract merger that combines several work Data inputs into one. Concrete subclasses are created
 * reflectively from a class name.
 */
package unnamed;

import java.util.List;

public abstract class DataMerger {
    private static final String tag = WorkLogger.tag("InputMerger");

    public static DataMerger fromClassName(String className) {
        try {
            Class<?> klass = Class.forName(className);
            return (DataMerger) klass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            WorkLogger.get().error(tag, "Trouble instantiating + " + className, e);
        }
        // Reached when loading, constructing or casting the class fails, so callers get null
        // instead of an exception.
        return null;
    }

    public abstract androidx.work.Data merge(List<androidx.work.Data> inputs);
}
