/*
 * Three priority levels whose declared order fixes their ordinal values.
 */
package unnamed;

public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
