/*
 * Checked exception that adds no fields, constructors or message.
 */
package unnamed;

public class ConfigException extends Exception {
}
