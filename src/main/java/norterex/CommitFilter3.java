package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitFilter3 {

    /**
     * ALL accepts every commit, NONE rejects every commit.
     */
    CommitFilter3 ALL = commit -> true;
    CommitFilter3 NONE = commit -> false;

    boolean shouldSelect(@NotNull CommitPair commit);
}
