package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Where and what a push of the current branch sends: the remote (null for the branch's upstream
 * remote) and whether tags go along.
 */
public final class PushSpec {
    @Nullable
    private final String remote;
    private final boolean pushTags;

    public PushSpec(@Nullable String remote, boolean pushTags) {
        this.remote = remote;
        this.pushTags = pushTags;
    }

    @Nullable
    public String getRemote() {
        return remote;
    }

    public boolean isPushTags() {
        return pushTags;
    }
}
