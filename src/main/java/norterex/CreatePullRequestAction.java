/*
 * An action of the log window that creates a pull request from the repository's head branch toward
 * the target its ref resolves to. The action's title names what the callbacks describe for the
 * current root node, and it is refreshed on each change of the selection model. The action is
 * enabled only when there is a root node, the callbacks are available for it and commits are
 * loaded. canRun then checks the head branch and its target, and shows a message when the branch
 * has no upstream. The static create builds a job for a given repository and ref, or returns null
 * when the callbacks refuse.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CreatePullRequestAction extends ModelViewAction<LogWindowSelectionModel> {
  private final PullRequestCallbacks callbacks;
  private final RepoView view;

  public CreatePullRequestAction(@NotNull PullRequestCallbacks callback, @NotNull LogWindowSelectionModel controller, @NotNull RepoView node) {
    super(controller, node);

    callbacks = callback;
    view = node;

    setChangeKind(ChangeKind.changing);

    initialize();

    // Keeps the title in step with the root node on every model change; the refresh that follows
    // sets the first title, since no change has happened yet.
    controller.addListener(() -> refresh());

    refresh();
  }

  @Nullable
  public static ActionBase create(@NotNull FileNode repository,
                                  @NotNull GitRef sourceRef,
                                  @NotNull PullRequestCallbacks controller) {
    GitRef targetRef = resolveTarget(sourceRef, repository);
    if (!controller.canCreate(repository, sourceRef, targetRef)) {
      return null;
    }
    // The title is computed here from the repository, because there is no selection model to read
    // it from.
    return new CreatePullRequestJob(titleFor(repository, controller), controller, repository, sourceRef, targetRef);
  }

  @Override
  protected boolean canRun(@NotNull LogWindowSelectionModel model) {
    if (!model.hasRootNode(true)) {
      return false;
    }

    FileNode repository = model.requireRootNode(true);
    GitBranchNode head = model.getNodeProvider().getHeadBranch();
    if (head == null) {
      return false;
    }
    GitRef sourceRef = head.getRef();
    GitRef targetRef = resolveTarget(sourceRef, repository);
    // A branch without upstream, e.g. one not pushed yet, has nothing on the server to request from.
    if (targetRef == null) {
      Dialogs.showMessage("sgPullRequestCreateNoUpstream", "Create Pull Request",
                          "The branch '" + sourceRef.getBranchName() + "' has not been pushed yet.",
                          "Push it with its upstream branch set, then create the pull request.", false, view.getDialogParent());
      return false;
    }
    return callbacks.canCreate(repository, sourceRef, targetRef);
  }

  @Override
  protected boolean isEnabled(@NotNull LogWindowSelectionModel model) {
    FileNode r = model.getRootNode(true);
    if (r == null || !callbacks.isAvailable(r)) {
      return false;
    }
    return model.getNodeProvider().isCommitsAvailable();
  }

  @Override
  protected void run(@NotNull LogWindowSelectionModel model) {
    final FileNode repository = model.requireRootNode(true);

    GitRef sourceRef = model.getNodeProvider().getCurrentRef().getRef();
    GitRef targetRef = resolveTarget(sourceRef, repository);

    // The target is resolved again from the current ref rather than the head branch that canRun
    // checked, so both must point to the same branch for the check to hold.
    callbacks.canCreateFor(GraphProvider.of(repository), sourceRef, targetRef);
  }

  protected void refresh() {
    final LogWindowSelectionModel m = getParentModel();

    setTitle(titleFor(m.getRootNode(true), callbacks));
  }

  @NotNull
  private static String titleFor(@Nullable FileNode r, PullRequestCallbacks controller) {
    // Without a root node the title falls back to the generic "Create Pull Request".
    return Messages.translate("Create " + (r != null ? controller.describe(r) : "Pull Request"));
  }

  @Nullable
  private static GitRef resolveTarget(@NotNull GitRef r, @NotNull FileNode repository) {
    // A ref that counts as remote or branch is its own target. A ref that is not a branch has
    // none. Any other ref is looked up in the repository config, giving that entry's symbolic ref,
    // or null when it has no entry.
    if (r.isRemoteOrBranch(true)) {
      return r;
    }

    if (!r.isBranch()) {
      return null;
    }

    RefInfo info = repository.getRepositoryConfig().findEntry(r);
    if (info == null) {
      return null;
    }
    return info.getSymbolicRef();
  }
}
