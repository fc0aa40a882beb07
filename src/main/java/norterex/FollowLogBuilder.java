/*
 * Declares a builder that can be switched on or off and that turns a set of commit ids, an
 * optional head, graph views, a filter and lookup helpers into a target set.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FollowLogBuilder {
  boolean isEnabled();

  TargetSet buildLog(Set<CommitId> commitIds, @Nullable CommitId head, CommentGraph graph, @NotNull CommitGraphView view, CommitReader reader, @NotNull FilterOptions filter, @NotNull RefLookup refLookup, @NotNull CommitFactory factory);
}
