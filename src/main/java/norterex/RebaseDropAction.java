/*
 * A rebase prepared for a repository from a drop. It keeps the base commit, the dragged ref and
 * the new parent, and builds a range rebase from them, with the planner's action context, once the
 * base class runs it on the window's queue.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RebaseDropAction extends RebaseActionBase {

  final CommitId baseId;
  final GitRef commitRef;
  final CommitId newParentId;
  final RebasePlanner planner;

  RebaseDropAction(RebasePlanner planner, String title, String desc, RootedRepository repo, RepoView repoView, CommitId baseId, GitRef commitRef, CommitId newParentId) {
    super(title, desc, repo, repoView);
    this.planner = planner;
    this.baseId = baseId;
    this.commitRef = commitRef;
    this.newParentId = newParentId;
  }

  @NotNull
  @Override
  protected Operation createOperation(@NotNull RootedRepository repo, @NotNull DialogParent modalParent) {
    return RebaseJob.createRebaseRange(baseId, repo, commitRef, newParentId, planner.actionContext, modalParent);
  }
}
