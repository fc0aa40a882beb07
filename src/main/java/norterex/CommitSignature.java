/*
 * Wraps the raw GPG signature bytes of a commit so that two signatures compare by content and can
 * serve as hash keys.
 */
package norterex;

import java.util.Arrays;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The raw GPG signature block of a commit.
 */
public final class CommitSignature {

    @Nullable
    public static CommitSignature forCommit(@NotNull RevCommit commit) {
        byte[] raw = commit.getRawGpgSignature();
        // A commit without a signature yields null, not an empty wrapper.
        return raw != null ? new CommitSignature(raw) : null;
    }

    private final byte[] raw;

    private CommitSignature(@NotNull byte[] raw) {
        this.raw = raw;
    }

    @NotNull
    public byte[] getRaw() {
        // Returns a copy, so a caller changing it leaves equals and hashCode unaffected.
        return raw.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CommitSignature && Arrays.equals(raw, ((CommitSignature) o).raw);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(raw);
    }
}
