/*
 * Supplies the user name and password for a given URL, where getPassword may throw
 * CredentialsException, and answers whether a failed request should be retried.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface CredentialsProvider extends RequestAuthenticator
{
    @NotNull
    public abstract String getUserName(@NotNull String url);

    @NotNull
    public abstract String getPassword(@NotNull String url)
            throws CredentialsException;

    public abstract boolean confirmRetry(@NotNull String url, @Nullable String message);
}
