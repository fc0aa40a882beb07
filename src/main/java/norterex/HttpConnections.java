/*
 * Opens a connection for a URL, through an HTTP proxy when the settings name a proxy host and with
 * no proxy otherwise, then lets the provider configure it before returning it. openConnection only
 * delegates to open.
 */
package norterex;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.jetbrains.annotations.NotNull;

/**
 * Opens URL connections through the configured proxy and lets the connection provider prepare
 * them.
 */
public class HttpConnections {
    @NotNull
    public static URLConnection open(@NotNull URL url, @NotNull SettingsHolder settings, @NotNull ConnectionProvider provider) throws IOException {
        final String proxyHost = settings.getProxyHost();
        final URLConnection connection;
        // A null or empty host both mean no proxy.
        if (proxyHost != null && !proxyHost.isEmpty()) {
            final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, settings.getProxyPort()));
            connection = url.openConnection(proxy);
            final String user = settings.getProxyUserName();
            if (user != null && !user.isEmpty()) {
                final String password = settings.getProxyPassword();
                // A user without a password still sends "user:", e.g. "bob:" for user bob,
                // Base64-encoded from UTF-8 bytes.
                final String credentials = user + ":" + (password != null ? password : "");
                connection.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }
        } else {
            // Proxy.NO_PROXY makes the connection direct, so a system proxy selector is not
            // consulted.
            connection = url.openConnection(Proxy.NO_PROXY);
        }
        // Runs after the proxy header is set, so the provider sees and may change every request
        // property.
        provider.configure(connection);
        return connection;
    }

    @NotNull
    public static URLConnection openConnection(@NotNull URL url, @NotNull SettingsHolder settings, @NotNull ConnectionProvider provider) throws IOException {
        return open(url, settings, provider);
    }
}
