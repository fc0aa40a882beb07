package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hosting-side hooks for the pull-request actions. A null targetRef means no target could be
 * resolved for the source ref.
 */
interface PullRequestCallbacks {
  String describe(@NotNull Repository7 repository);
  boolean isAvailable(@NotNull Repository7 repository);
  boolean canCreate(@NotNull Repository7 repository, @NotNull RefName3 sourceRef, @Nullable RefName3 targetRef);
  boolean canCreateFor(@NotNull GraphProvider target, @NotNull RefName3 sourceRef, @Nullable RefName3 targetRef);
  void createPullRequest(@NotNull GraphProvider target, @NotNull List merges, @NotNull ActionSet dialogs, @NotNull ActionContext accountProvider);
  @Nullable
  List findPullRequests(@NotNull GraphProvider repository, @NotNull LogGraphCommit commitId);
}
