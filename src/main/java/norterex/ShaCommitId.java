/*
 * Commit id backed by a JGit object id, built either from an existing id or from five 32-bit
 * words.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * Implementation for {@link CommitId}.
 */
final class ShaCommitId
    extends ShaObjectId
    implements CommitId {

    ShaCommitId(@NotNull AnyObjectId anyObjectId) {
        super(anyObjectId);
    }

    /**
     * The five words form the 160-bit SHA-1; ShaUtils.fromInts returns null for all-zero words
     * instead of calling this constructor.
     */
    ShaCommitId(int word0, int word1, int word2, int word3, int word4) {
        super(word0, word1, word2, word3, word4);
    }
}
