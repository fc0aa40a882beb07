package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The id of a commit (a full SHA for Git, a node id for Mercurial).
 */
public interface CommitId {

    /**
     * Stands for "no commit", e.g. the head of an unborn branch.
     */
    CommitId NONE = ShaUtils.wrapAnyObjectId(ObjectId.zeroId());

    @NotNull
    String getValue();

    @NotNull
    default String getFullId() {
        return getValue();
    }

    // The abbreviated id shown to the user.
    @NotNull
    default String getShortId() {
        return CommitIdFormat.shorten(this);
    }

    // The same full id under the names other callers use.

    @NotNull
    default String getName() {
        return getValue();
    }

    @NotNull
    default String getId() {
        return getValue();
    }

    @NotNull
    default String getHash() {
        return getValue();
    }

    @NotNull
    default String getSha() {
        return getValue();
    }

    @NotNull
    default String asString() {
        return getValue();
    }

    @NotNull
    default String toHexString() {
        return getValue();
    }

    @NotNull
    default String getHexString() {
        return getValue();
    }

    @NotNull
    default String getRevision() {
        return getValue();
    }

    @NotNull
    default String getKey() {
        return getValue();
    }

    @Nullable
    static CommitId fromObjectId(@Nullable AnyObjectId id) {
        return id != null ? ShaUtils.wrapAnyObjectId(id) : null;
    }

    @NotNull
    static CommitId fromNonNullId(@NotNull AnyObjectId id) {
        return ShaUtils.wrapAnyObjectId(id);
    }

    @NotNull
    static CommitId zeroRef() {
        return ShaUtils.wrapAnyObjectId(ObjectId.zeroId());
    }
}
