/*
 * Adds a CommitFilter to RemoteBranchSpec and includes it in equals and hashCode, so two specs
 * that match on everything else but differ in filter are not equal.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * RemoteBranchSpec with an added CommitFilter that takes part in equality and hashing.
 */
public final class ExtendedRemoteSpec extends RemoteBranchSpec {
    private final CommitFilter extra;

    public ExtendedRemoteSpec(@NotNull RemoteRepo remote, @Nullable RemoteUrls url, @NotNull GitRef ref, @Nullable GitRef fetchRef, @NotNull CommitFilter extra) {
        super(remote, url, ref, fetchRef);
        this.extra = extra;
    }

    @Override
    public int hashCode() {
        // The base hash is XORed with the filter hash, so equal specs, whose base and filter are
        // both equal, hash alike.
        return super.hashCode() ^ this.extra.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        // Compares exact runtime classes, so from this side only another ExtendedRemoteSpec can be
        // equal.
        if (other != null && other.getClass() == this.getClass()) {
            return super.equals(other) && Objects.equals(this.extra, ((ExtendedRemoteSpec) other).extra);
        } else {
            return false;
        }
    }

    @NotNull
    public CommitFilter getExtra() {
        return this.extra;
    }
}
