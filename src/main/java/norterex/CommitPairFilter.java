/*
 * Decides whether each commit pair is selected; ALL accepts every pair, NONE rejects every pair.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitPairFilter {

    CommitPairFilter ALL = commit -> true;
    CommitPairFilter NONE = commit -> false;

    boolean shouldSelect(@NotNull CommitPair commit);
}
