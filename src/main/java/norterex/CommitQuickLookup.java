/*
 * Builds a log holding a single commit found by quick lookup; isEnabled reports false. buildLog
 * scans the graph view from the given nodes plus the sought commit. For each ref it copies the
 * ref's commits into an array sized by countCommits and feeds them to a CommitLookupVisitor, which
 * adds the matching row to a shared list. The result pairs those rows with a title built from the
 * prefix and with the builder's unmatched ids.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitQuickLookup implements FollowLogBuilder {
  final CommitId commitId;
  @NotNull
  private final String prefix;

  public CommitQuickLookup(@NotNull CommitId commitId, @NotNull String prefix) {
    this.commitId = commitId;
    this.prefix = prefix;
  }

  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  public TargetSet buildLog(Set<CommitId> nodes, @Nullable CommitId id, CommentGraph context, @NotNull CommitGraphView view, CommitReader revisions, @NotNull FilterOptions filter, @NotNull
      RefLookup refLookup, @NotNull CommitFactory rowFactory) {
    List<LogGraphCommit> rows = new ArrayList<>();
    TreeBuilderBase builder = new CommitLookupVisitor(this, context, filter, id, refLookup, rowFactory, view, revisions, rows);
    // The sought commit joins the start set so the scan can reach it even when nodes lacks it.
    final Collection<CommitId> pos = CollectionUtils.union(nodes, Collections.singleton(commitId));
    view.scan(pos, (ref, pile) -> {
      CommitId[] commits = new CommitId[view.countCommits(ref)];
      Counter counter = new Counter(0);
      view.forEachCommit(ref, (commit) -> {
        commits[counter.next()] = commit;
        counter.increment();
        return true;
      });
      return !builder.build(ref, commits, ProgressMonitor.DEFAULT);
    });
    return new TargetSet(rows, "Quick lookup of commit '*" + prefix + "*'", builder.getUnmatched());
  }
}
