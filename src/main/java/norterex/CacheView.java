/*
 * Gives read access to a branch cache snapshot: its filter, paths, commit store, head commit and
 * ref state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CacheView extends GraphNodeSource {
    @Nullable
    CommitFilter getFilter();

    @NotNull
    RepositoryRoot getRepoPaths();

    CommentGraph getStore();

    @Nullable
    CommitId getHeadCommit();

    @Nullable
    DirState getRefState();
}
