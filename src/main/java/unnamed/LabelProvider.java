/*
 * Supplies a title, a subtitle and a description string for display.
 */
package unnamed;

public interface LabelProvider {
    String getTitle();
    String getSubtitle();
    String getDescription();
}
