package norterex;

import java.io.IOException;
import java.net.URLConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Prepares opened connections before use, e.g. with the trusted certificates and client
 * certificate for HTTPS.
 */
public interface ConnectionProvider {
    void configure(@NotNull URLConnection connection) throws IOException;
}
