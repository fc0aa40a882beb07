package norterex;

import java.io.IOException;

/**
 * The answer of a server to an HTTP request.
 */
public interface HttpResponse {
    int getResponseCode() throws IOException;
}
