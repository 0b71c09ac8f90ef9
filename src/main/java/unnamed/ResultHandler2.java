/*
 * Callback that receives a transport context, an event and a backend together.
 */
package unnamed;

public interface ResultHandler2 {
  void handle(
      TransportContext transportContext, TransportEvent event, TransportBackend transportBackend);
}
