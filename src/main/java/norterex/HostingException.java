package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A hosting provider refused or could not check an account.
 */
public class HostingException extends Exception {
    public HostingException() {
    }

    public HostingException(@Nullable String message) {
        super(message);
    }

    public HostingException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
