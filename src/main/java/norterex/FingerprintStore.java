package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remembers the certificate fingerprint the user accepted for a hosting server.
 */
public interface FingerprintStore {

    /**
     * The accepted fingerprint of the server, null if none was accepted yet.
     */
    @Nullable
    String getFingerprint(@NotNull String server);

    void setFingerprint(@NotNull String server, @NotNull String fingerprint);
}
