/*
 * Contract for a rebase step: remap its commit ids, describe itself from a commit list, and link a
 * given commit.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

interface RebaseStep {
   void remapCommits(Map map);

   @Nullable
   ControlPair describeRebase(List commits);

   void applyTo(LogCommit commit);
}
