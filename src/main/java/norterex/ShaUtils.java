package norterex;

import java.util.Objects;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Conversions between JGit object ids, SHA strings and {@link CommitId}s.
 */
public final class ShaUtils {

    private ShaUtils() {
    }

    public static boolean isSha(@Nullable String text) {
        return text != null && ObjectId.isId(text);
    }

    @NotNull
    public static ShaCommitId wrapObjectId(@NotNull ObjectId id) {
        return wrapAnyObjectId(id);
    }

    // The zero id, which JGit uses for a missing entry, gives null like a null id.
    @Nullable
    public static ShaCommitId wrapObjectIdOrNull(@Nullable ObjectId id) {
        return wrapAnyObjectIdOrNull(id);
    }

    @NotNull
    public static ShaCommitId wrapAnyObjectId(@NotNull AnyObjectId id) {
        if (id instanceof ShaCommitId) {
            return (ShaCommitId) id;
        }
        return new ShaCommitId(id);
    }

    @Nullable
    public static ShaCommitId wrapAnyObjectIdOrNull(@Nullable AnyObjectId id) {
        if (id == null || ObjectId.zeroId().equals(id)) {
            return null;
        }
        return wrapAnyObjectId(id);
    }

    @NotNull
    public static ShaObjectId asWrappedId(@NotNull CommitId id) {
        if (id instanceof ShaObjectId) {
            return (ShaObjectId) id;
        }
        return new ShaCommitId(ObjectId.fromString(id.getValue()));
    }

    @NotNull
    public static ObjectId toObjectId(@NotNull CommitId id) {
        if (id instanceof AnyObjectId) {
            return ((AnyObjectId) id).toObjectId();
        }
        return ObjectId.fromString(id.getValue());
    }

    @NotNull
    public static ShaCommitId fromRawBytes(@NotNull byte[] raw) {
        return new ShaCommitId(ObjectId.fromRaw(raw));
    }

    // All-zero words, as written for a null id, give null.
    @Nullable
    public static ShaCommitId fromInts(int word0, int word1, int word2, int word3, int word4) {
        if ((word0 | word1 | word2 | word3 | word4) == 0) {
            return null;
        }
        return new ShaCommitId(word0, word1, word2, word3, word4);
    }

    // Throws IllegalArgumentException for text that is no full SHA.
    @NotNull
    public static ShaCommitId parseSha(@NotNull String sha) {
        return wrapObjectId(ObjectId.fromString(sha));
    }

    @NotNull
    public static ShaCommitId parse(@NotNull String sha) {
        return parseSha(sha);
    }

    @NotNull
    public static ShaCommitId parseShaChecked(@NotNull String sha) throws OperationFailedException {
        if (!isSha(sha)) {
            throw new OperationFailedException("Invalid SHA '" + sha + "'");
        }
        return parseSha(sha);
    }

    // The null id (all zeros) gives null; anything else that is no SHA is an error.
    @Nullable
    public static ShaCommitId parseShaCheckedOrNull(@NotNull String sha) throws OperationFailedException {
        return wrapAnyObjectIdOrNull(parseShaChecked(sha));
    }

    @Nullable
    public static ShaCommitId parseShaOrNull(@NotNull String sha) {
        return wrapAnyObjectIdOrNull(parseSha(sha));
    }

    @Nullable
    public static ShaCommitId parseShaIO(@Nullable String sha) throws java.io.IOException {
        if (sha == null) {
            return null;
        }
        if (!isSha(sha)) {
            throw new java.io.IOException("Invalid SHA '" + sha + "'");
        }
        return parseSha(sha);
    }

    /**
     * Returns the first id when both are equal, so equal ids share one instance.
     */
    @Nullable
    public static CommitId mergeIds(@Nullable CommitId shared, @Nullable CommitId id) {
        return shared != null && shared.equals(id) ? shared : id;
    }

    /**
     * False only for two equal ids held as distinct instances, which {@link #mergeIds} avoids.
     */
    public static boolean differs(@Nullable CommitId id1, @Nullable CommitId id2) {
        return id1 == id2 || !Objects.equals(id1, id2);
    }
}
