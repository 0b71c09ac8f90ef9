/*
 * Contract with one query, isChecked, reporting a boolean checked state.
 */
package unnamed;

public interface ExperimentFlags {
    boolean isChecked();
}
