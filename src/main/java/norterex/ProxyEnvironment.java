/*
 * Reads the proxy variables once, in get(): each of http_proxy, https_proxy and no_proxy is looked
 * up in lowercase first, then in uppercase, and is trimmed, with blank values becoming null. The
 * instance is immutable, so a later change to the environment is only seen after another call to
 * get().
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The proxy the environment of the process names (http_proxy, https_proxy and no_proxy).
 */
public final class ProxyEnvironment {
    @Nullable
    private final String httpProxy;
    @Nullable
    private final String httpsProxy;
    @Nullable
    private final String noProxy;

    private ProxyEnvironment(@Nullable String httpProxy, @Nullable String httpsProxy, @Nullable String noProxy) {
        this.httpProxy = httpProxy;
        this.httpsProxy = httpsProxy;
        this.noProxy = noProxy;
    }

    @NotNull
    public static ProxyEnvironment get() {
        final Map<String, String> env = System.getenv();
        return new ProxyEnvironment(read(env, "http_proxy"), read(env, "https_proxy"), read(env, "no_proxy"));
    }

    @Nullable
    public String getHttpProxy() {
        return httpProxy;
    }

    @Nullable
    public String getHttpsProxy() {
        return httpsProxy;
    }

    @Nullable
    public String getNoProxy() {
        return noProxy;
    }

    /** Whether the environment names any proxy. */
    public boolean isProxyConfigured() {
        // no_proxy alone does not count; only an HTTP or HTTPS proxy makes this true.
        return httpProxy != null || httpsProxy != null;
    }

    @Nullable
    private static String read(@NotNull Map<String, String> env, @NotNull String name) {
        String value = env.get(name);
        if (value == null) {
            // Uppercase is only a fallback for an absent name: with http_proxy set empty and
            // HTTP_PROXY set, the empty lowercase value is used and the result is null.
            value = env.get(name.toUpperCase());
        }
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }
}
