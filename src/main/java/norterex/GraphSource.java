package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ref state a log graph is built from: which refs point to which commits, the tags of the refs
 * and the current head ref.
 */
public interface GraphSource {

    /**
     * The commits that refs point to, with the refs pointing to each.
     */
    @NotNull
    CommentGraph<CommitId, GitRef> getGraph();

    /**
     * The commit each ref points to.
     */
    @NotNull
    Map<GitRef, CommitId> getParents();

    /**
     * The tag information of tag refs.
     */
    @NotNull
    Map<GitRef, TagInfo> getChildren();

    @Nullable
    GitRef getHead();
}
