/*
 * Sends HTTP requests with a Basic Authorization header, taking the user name and password for
 * each URL from a CredentialsProvider. The header is added in prepareRequest, which
 * HttpRequestBase calls while opening each connection. A 401 response leads to a retry only when
 * the provider confirms it.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.Charset;

import com.miratra.util.io.Base64Encoder;
import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BasicAuthRequest extends HttpRequestBase
{
    private static final JdkLogger LOGGER = LoggerFactory.getLogger("norterex.http");

    /**
     * Default charset for encoding the user name and password when no auth charset is passed.
     */
    private static final Charset AUTH_CHARSET = str("json.encoding.auth");

    private final Charset charset;
    private final CredentialsProvider credentials;

    public BasicAuthRequest(@Nullable Charset requestCharset, @Nullable Charset responseCharset, @Nullable Charset authCharset, @NotNull CredentialsProvider credentialsProvider, @NotNull SettingsHolder settingsHolder, @NotNull ConnectionProvider connectionProvider, String... args) {
        super(requestCharset, responseCharset, credentialsProvider, settingsHolder, connectionProvider, args);
        // A null authCharset falls back to AUTH_CHARSET through charsetOrDefault.
        this.charset = charsetOrDefault(authCharset, AUTH_CHARSET);
        this.credentials = credentialsProvider;
    }

    @Override
    @SneakyThrows
    protected void prepareRequest(@NotNull String url, @NotNull HttpRequest request) {
        String userName = this.credentials.getUserName(url);
        String password = this.credentials.getPassword(url);

        // Line breaks in either value are refused before the header is built, so neither value can
        // split the header line; @SneakyThrows lets this checked IOException escape the override.
        if (userName.contains("\n") || userName.contains("\r")) {
            throw new IOException("The user name must not contain newline characters.");
        }

        if (password.contains("\n") || password.contains("\r")) {
            throw new IOException("The password must not contain newline characters.");
        }
        // Example: user a and password b are joined as a:b and encoded to YTpi, giving Basic YTpi;
        // line breaks in the encoder output are removed so the value stays on one line.
        request.setHeader("Authorization", "Basic " + StringHelpers.normalizeNewlines(Base64Encoder.encode((userName + ":" + password).getBytes(this.charset))).replace("\n", ""));
    }

    @Override
    protected boolean shouldRetryOnError(@NotNull String url, @NotNull HttpResponse response, @NotNull IOException exception)
            throws IOException {
        return retryOnStatus(url, response, this.credentials, 401);
    }

    protected static boolean retryOnStatus(@NotNull String url, @NotNull HttpResponse response, @NotNull CredentialsProvider credentialsProvider, int statusCode)
            throws IOException {
        int responseCode = response.getResponseCode();

        // Any other code returns false without asking the provider.
        if (responseCode == statusCode) {
            // The provider gets a message naming the code, for example HTTP response code 401, and
            // its answer is logged and returned.
            boolean retry = credentialsProvider.confirmRetry(url, "HTTP response code " + responseCode);
            BasicAuthRequest.LOGGER.info("authentication failed (" + statusCode + "), retry=" + retry);

            return retry;
        }

        return false;
    }
}
