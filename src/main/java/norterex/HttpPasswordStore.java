package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Remembers and forgets the passwords of HTTP(S) base URLs.
 */
public interface HttpPasswordStore {
    /** Stores the password, replacing the one of the same base URL. */
    void addHttpPassword(@NotNull HttpPassword password);

    void removeHttpPassword(@NotNull String baseUrl);
}
