/*
 * Returns a Bitbucket access token for an account. It reuses the token cached on the account until
 * its stored expiry time, and otherwise trades the account's refresh token for a new one at the
 * Bitbucket token endpoint. A new token is cached on the account with its expiry before it is
 * returned, so later calls skip the request.
 */
package norterex;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gets the access token of a Bitbucket account: the one obtained before while it is still valid,
 * else a new one for the account's refresh token.
 */
public final class BitbucketAuth {
    /**
     * Always bitbucket.org, unlike BitbucketAccounts.tokenUrl, which follows an account's root
     * URL.
     */
    private static final String TOKEN_URL = "https://bitbucket.org/site/oauth2/access_token";
    // A token is renewed a minute before it expires.
    private static final long EXPIRY_MARGIN_MS = 60_000;

    private static final JdkLogger log = LoggerFactory.getLogger("norterex.bitbucket");

    private BitbucketAuth() {
    }

    /** The access token, or null if none could be obtained (the login then fails). */
    @Nullable
    public static String getAccessToken(@NotNull BitbucketSettings account, @NotNull HostingProviders accounts,
                                        @NotNull ConnectionProvider connections, @NotNull SettingsHolder settings,
                                        @Nullable DialogParent parent) {
        // Any IOException, from a missing refresh token to a failed or malformed response, is
        // logged and becomes null.
        try {
            return requestAccessToken(account, accounts, settings, parent);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    @NotNull
    private static String requestAccessToken(@NotNull BitbucketSettings account, @NotNull HostingProviders accounts,
                                             @NotNull SettingsHolder settings, @Nullable DialogParent parent) throws IOException {
        final NamedTimestamp cached = account.getCredentials();
        // The timestamp holds the moment the token stops counting as valid, already reduced by the
        // margin.
        if (cached != null && cached.getTimestamp() > System.currentTimeMillis()) {
            return cached.getName();
        }

        final SecretValue refreshToken = account.getPassword();
        final String refreshValue = refreshToken.getValue();
        if (refreshValue == null) {
            // The cached token has expired and the refresh token has no value, so nothing can be
            // requested.
            throw new IOException("Refresh token is not available");
        }
        final String content = "grant_type=refresh_token&refresh_token="
                               + URLEncoder.encode(refreshValue, StandardCharsets.UTF_8);
        final Map response = BitbucketClient.post(new URL(TOKEN_URL), content, false, accounts, settings,
                                                  new SecretPrompt(refreshToken, parent), parent);
        final Object token = response.get("access_token");
        if (!(token instanceof String)) {
            throw new IOException("Invalid access_token type: '" + (token != null ? token.getClass() : "null") + "'");
        }
        final Object expiresIn = response.get("expires_in");
        // expires_in is in seconds: 3600 gives 3,600,000 - 60,000 = 3,540,000 ms; without a
        // numeric value it is 0, so the token is renewed on the next call.
        final long validMs = expiresIn instanceof Number ? ((Number) expiresIn).longValue() * 1000 - EXPIRY_MARGIN_MS : 0;
        account.setCredentials(new NamedTimestamp((String) token, System.currentTimeMillis() + validMs));
        return (String) token;
    }
}
