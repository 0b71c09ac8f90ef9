// Stands in for one web service host under ".example": answers a request the way the real service would.
package standin.web;

import java.io.IOException;

/** A stand-in web service: turns a request into a response. */
public interface Service {
    Response handle(Request request) throws IOException;
}
