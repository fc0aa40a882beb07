/*
 * Tree-walk callback that turns one commit, the owner's commitId, into a log row. keyOf and
 * childrenOf cast each node to NodeRef, then read its key and its children from the comment graph.
 * addNode returns false for every other key. For the matching key it builds a row with the filter
 * and current-commit flags, ref metadata, color index and branch status, attaches the parents and
 * appends the row to the results list shared with the caller.
 */
package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

class CommitLookupVisitor extends TreeBuilderBase {
  final CommentGraph context;
  final FilterOptions filter;
  final CommitId currentId;
  final RefLookup refLookup;
  final CommitFactory rowFactory;
  final CommitGraphView graph;
  final CommitReader revisions;
  final List<LogGraphCommit> results;
  final CommitQuickLookup owner;

  CommitLookupVisitor(CommitQuickLookup owner, CommentGraph context, FilterOptions filter, CommitId currentId, RefLookup refLookup, CommitFactory rowFactory, CommitGraphView graph, CommitReader revisions, List<LogGraphCommit> results) {
    super();
    this.owner = owner;
    this.context = context;
    this.filter = filter;
    this.currentId = currentId;
    this.refLookup = refLookup;
    this.rowFactory = rowFactory;
    this.graph = graph;
    this.revisions = revisions;
    this.results = results;
  }

  @NotNull
  @Override
  protected CommitId keyOf(Object node) {
    NodeRef ref = (NodeRef) node;
    return ref.getKey();
  }

  @NotNull
  @Override
  protected Collection<CommitId> childrenOf(Object node) {
    NodeRef ref = (NodeRef) node;
    final Collection<CommitId> ids = context.get(ref.getKey());
    // The raw cast lets the CommitId collection pass as the base type's return type.
    return (Collection) ids;
  }

  @Override
  protected boolean addNode(Object node, Function parents, ProgressMonitor monitor) {
    NodeRef ref = (NodeRef) node;
    if (!Objects.equals(ref.getKey(), owner.commitId)) {
      return false;
    } else {
      boolean isTarget = filter.getIds().contains(owner.commitId);
      boolean isCurrent = Objects.equals(currentId, owner.commitId);
      CommitMeta state = refLookup.lookup(owner.commitId);
      LogGraphCommit row = rowFactory.createCommit(owner.commitId, true, CommitType.unknown, state, isTarget, isCurrent);
      int colorIndex = ref.getIndex();
      BranchStatus status = graph.statusOf(ref.getKey());
      GitCommitInfo info = revisions.getCommit(owner.commitId);
      // The last argument is true only when the status is non-empty, since XOR with true negates.
      row.setInfo(new CommitInfoHolder(info), colorIndex, null, null, status, status.isEmpty() ^ true);
      row.complete();
      // The parents function is applied to the same NodeRef to get the parent refs stored on the
      // row.
      LogGraphCommit.setParents(row, (List<NodeRef>) parents.apply(ref));
      this.results.add(row);
      return true;
    }
  }
}
