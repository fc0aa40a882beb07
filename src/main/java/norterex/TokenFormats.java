package norterex;

import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * Tells the kinds of access tokens apart by their form.
 */
public final class TokenFormats {
    // OAuth access tokens are 64 hexadecimal digits; personal access tokens look different.
    private static final Pattern OAUTH_TOKEN = Pattern.compile("[0-9a-f]{64}");

    private TokenFormats() {
    }

    public static boolean isOAuthToken(@Nullable String token) {
        return token != null && OAUTH_TOKEN.matcher(token).matches();
    }
}
