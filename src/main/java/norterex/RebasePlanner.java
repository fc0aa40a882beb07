/*
 * Turns a drop of dragged commits onto a target commit into the rebase actions to offer.
 * planRebase starts from the first commit in descending row order and rejects merges, root commits
 * and drops onto that commit's own parent. It then walks single children forward, failing on
 * merges and forks, until it reaches the second dragged commit or a commit holding the current
 * branch. Each current-branch ref met in range becomes a PendingRebase and then a
 * RebaseDropAction; each rejection returns a single DisabledAction carrying the reason.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

class RebasePlanner {

  private final List commits;
  private final LogGraphCommit ontoCommit;
  @NotNull
  private final FileNode repoContext;
  final RepoView actionContext;

  public RebasePlanner(@NotNull List commits, @NotNull LogGraphCommit ontoCommit, @NotNull FileNode repoContext, @NotNull RepoView actionContext) {
    this.repoContext = repoContext;

    this.commits = commits;
    this.ontoCommit = ontoCommit;
    this.actionContext = actionContext;
  }

  @NotNull
  public List planRebase() {

    // Sort by row index, descending: the oldest commit first
    final List sorted = CollectionUtils.sorted(commits, (Comparator<LogGraphCommit>) (first, second) -> -Integer.compare(first.getRowIndex(), second.getRowIndex()));
    final LogGraphCommit headCommit = (LogGraphCommit) sorted.get(0);
    // A stop commit exists only when exactly two commits were dragged; otherwise the walk ends at
    // the current branch or at a commit without remaining children.
    final CommitId stopCommitId = sorted.size() == 2 ? ((LogGraphCommit) sorted.get(1)).getId() : null;

    final RebaseProblems problems = new RebaseProblems();
    List parents = headCommit.getParents();
    // A commit with zero or two or more parents can't be walked linearly, so no rebase is offered.
    if (parents.size() != 1) {
      problems.add("Merge commit (" + LogGraphCommit.toDisplayString(headCommit) + ") can't be rebased using Drag-and-Drop.");
      return notPossible(problems);
    }

    LogGraphCommit commit = headCommit;
    // Compared with the onto commit's id below, and stored in each PendingRebase as its parent.
    final CommitId newParentId = ((LogGraphCommit) parents.get(0)).getId();
    if (newParentId == null) {
      problems.add("The root commit can't be rebased.");
      return notPossible(problems);
    }
    if (newParentId.equals(ontoCommit.getId())) {
      problems.add("Rebasing a commit onto its parent is a no-op.");
      return notPossible(problems);
    }

    final GitRef currentBranchRef = repoContext.getCurrentBranch();
    final List pendingRebases = new ArrayList<>();
    int rebaseCount = 1;

    // rebaseCount starts at 1 and rises before the range check, so rebaseCount - 1 counts the
    // commits visited so far: a branch on the head commit gives 1, and one on its child gives 2.
    while (true) {

      parents = commit.getParents();
      if (parents.size() != 1) {
        // We found a merge commit
        problems.add("Merge commit (" + LogGraphCommit.toDisplayString(commit) + ") can't be rebased using Drag-and-Drop.");
        return notPossible(problems);
      }

      // Find children
      final List children = new ArrayList<>(commit.getChildCommits());
      // Children carrying an exclusion are dropped before counting, so they neither count as a
      // fork nor get walked into.
      children.removeIf((Predicate<LogGraphCommit>) child -> child.getExclusion() != null);
      rebaseCount++;
      final int numChildren = children.size();

      if (numChildren > 1) {
        // We found a fork commit
        problems.add("Fork commits (" + LogGraphCommit.toDisplayString(commit) + ") can't be rebased -- this operation is too complex.");
        return notPossible(problems);
      }

      // Without a stop commit, every visited commit is checked for the current branch; with one,
      // only the stop commit is, and the walk ends there even if no branch was found.
      if (stopCommitId == null || Objects.equals(commit.getId(), stopCommitId)) {
        // If we're in the range, register the current branch if it points at that commit
        final List commitRefs = commit.getRefs();
        boolean foundCurrentBranchRef = false;
        for (CommitRowRef ref : (List<CommitRowRef>) commitRefs) {
          final GitRef refName = ref.getRefName();
          if (Objects.equals(currentBranchRef, refName)) {
            foundCurrentBranchRef = true;
            // The active ref is inserted at index 0 and any other is appended, so it becomes the
            // first action.
            final int pos = ref.isActive() ? 0 : pendingRebases.size(); // put active branch to top
            pendingRebases.add(pos, new PendingRebase(refName, newParentId, rebaseCount - 1));
          }
        }
        if (stopCommitId != null || foundCurrentBranchRef) {
          break;
        }
      }

      // No children means the newest reachable commit was passed without meeting the current
      // branch.
      if (numChildren == 0) {
        break;
      }

      commit = (LogGraphCommit) children.get(0);
    }

    final String cantRebaseReason = (String) problems.getMessage();
    final List actions = new ArrayList<>();
    // A DisabledAction appears only if nothing was planned and problems holds a message; no plans
    // and no message give an empty list.
    if (pendingRebases.isEmpty() && cantRebaseReason != null) {
      actions.add(new DisabledAction("Rebase (not possible)", cantRebaseReason));
    } else {
      final CommitId displayNewParentId = ontoCommit.getDisplayId();
      for (PendingRebase t : (List<PendingRebase>) pendingRebases) {
        final int nc = t.commitCount;
        final GitRef ref = t.ref;
        final CommitId parentId = t.newParent;
        final StringBuilder title = new StringBuilder();
        title.append("Rebase ");
        title.append(nc);
        title.append(" commit");
        // Three commits give "Rebase 3 commits from 'feature' to '…'" with the onto commit's
        // display string; one commit gives "1 commit".
        if (nc > 1) {
          title.append("s");
        }
        title.append(" from '");
        title.append(ref.getShortName());
        title.append("' to '");
        title.append(LogGraphCommit.toDisplayString(ontoCommit));
        title.append("'");
        actions.add(new RebaseDropAction(this, "Rebase", title.toString(), repoContext, actionContext, displayNewParentId, ref, parentId));
      }
    }

    return actions;
  }

  /** The one disabled action, telling why the commits can't be rebased. */
  @NotNull
  private static List notPossible(@NotNull RebaseProblems problems) {
    return Collections.singletonList(new DisabledAction("Rebase (not possible)", (String) problems.getMessage()));
  }
}
