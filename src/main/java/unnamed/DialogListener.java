/*
 * Marker interface that adds nothing to EventSource.Listener.
 */
package unnamed;

public interface DialogListener extends EventSource.Listener
{
}
