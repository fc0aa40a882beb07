package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Authorizing an account at Bitbucket failed: its secret could not be unlocked, or Bitbucket did
 * not grant the access.
 */
public final class AuthorizationException extends HostingException {
    public AuthorizationException() {
        super("The stored token could not be accessed.");
    }

    public AuthorizationException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
