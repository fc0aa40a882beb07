/*
 * Opens each connection through HttpConnections with the stored settings and connection provider,
 * wraps it in an HttpRequest and lets the subclass prepare it before returning it. openConnection
 * is final, so prepareRequest runs on every connection before the caller sees it, and a malformed
 * URL escapes unchecked through @SneakyThrows.
 */
package norterex;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HttpRequestBase extends JsonUtils
{
    private final SettingsHolder settings;
    private final ConnectionProvider proxyConfig;

    protected HttpRequestBase(@Nullable Charset requestCharset, @Nullable Charset responseCharset, @NotNull RequestAuthenticator authenticator, @NotNull SettingsHolder settingsHolder, @NotNull ConnectionProvider connectionProvider, String... args)
    {
        super(requestCharset, responseCharset, authenticator, args);
        this.settings = settingsHolder;
        this.proxyConfig = connectionProvider;
    }

    @Override
    @NotNull
    @SneakyThrows
    protected final HttpRequest openConnection(@NotNull String url) {
        HttpRequest request = new HttpRequest((HttpURLConnection)HttpConnections.open(new URL(url), this.settings, this.proxyConfig));
        prepareRequest(url, request);
        return request;
    }

    protected abstract void prepareRequest(String url, @NotNull HttpRequest request);

}
