package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * A Git object id that is also a {@link CommitId}. Two marker ids stand for content that has no
 * object: the working tree and a submodule entry (gitlink).
 */
public abstract class ShaObjectId extends ObjectId implements CommitId {

    /** The content in the working tree, which has no object yet. */
    public static final ShaObjectId WORKING_TREE = new ShaCommitId(-1, -1, -1, -1, -1);
    /** A submodule entry, whose id names a commit of another repository. */
    public static final ShaObjectId GITLINK = new ShaCommitId(-1, -1, -1, -1, -2);

    protected ShaObjectId(@NotNull AnyObjectId id) {
        super(id);
    }

    protected ShaObjectId(int word0, int word1, int word2, int word3, int word4) {
        super(word0, word1, word2, word3, word4);
    }

    @Override
    @NotNull
    public String getValue() {
        return name();
    }

    /** The bare id, as the other commit ids give it. */
    @Override
    public String toString() {
        return name();
    }
}
