package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the blame currently is: the repository, the commit and path if it is known yet, and the
 * point it was reached from.
 */
public final class LocationState {
    @NotNull
    private final ClientConfig config;
    @Nullable
    private final PathAtCommit commitRef;
    @Nullable
    private final AnchoredPoint origin;

    public LocationState(@NotNull ClientConfig config, @Nullable PathAtCommit commitRef, @Nullable AnchoredPoint origin) {
        this.config = config;
        this.commitRef = commitRef;
        this.origin = origin;
    }

    @NotNull
    public ClientConfig getConfig() {
        return config;
    }

    @Nullable
    public PathAtCommit getCommitRef() {
        return commitRef;
    }

    @Nullable
    public AnchoredPoint getOrigin() {
        return origin;
    }
}
