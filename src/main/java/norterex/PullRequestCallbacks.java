/*
 * Callbacks for pull requests on a repository: describe it and check availability, test whether a
 * request from sourceRef to an optional targetRef is possible, create one from merges, and look up
 * the requests for a commit, which may return null.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface PullRequestCallbacks {
  String describe(@NotNull RootedRepository repository);
  boolean isAvailable(@NotNull RootedRepository repository);
  boolean canCreate(@NotNull RootedRepository repository, @NotNull GitRef sourceRef, @Nullable GitRef targetRef);
  boolean canCreateFor(@NotNull GraphProvider target, @NotNull GitRef sourceRef, @Nullable GitRef targetRef);
  void createPullRequest(@NotNull GraphProvider target, @NotNull List merges, @NotNull ActionSet dialogs, @NotNull ActionContext accountProvider);
  @Nullable
  List findPullRequests(@NotNull GraphProvider repository, @NotNull LogGraphCommit commitId);
}
