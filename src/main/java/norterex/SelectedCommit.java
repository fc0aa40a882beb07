package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * An entry picked in a commit list; artificial entries such as the working tree have no commit.
 */
public interface SelectedCommit {

    @Nullable
    CommitId getCommitId();
}
