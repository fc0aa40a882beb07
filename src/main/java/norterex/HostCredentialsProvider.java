package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives credentials for a remote URL, or null if it has none to offer.
 */
public interface HostCredentialsProvider {
    @Nullable
    HostCredentials generateCredentials(@NotNull String uri);
}
