package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the remembered password of an HTTP(S) base URL.
 */
public interface HttpPasswordProvider {
    /** The stored password of the base URL, null when there is none. */
    @Nullable
    HttpPassword findHttpPassword(@NotNull String baseUrl);
}
