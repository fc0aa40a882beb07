/*
 * A history action that rebases the commits of HEAD onto a commit picked in the log. It is offered
 * for a single non-local branch with a commit or a single graph item without an active item, and
 * enabled only at a repository root. Performing it passes a rebase modifiability check, picks the
 * target commit, asks for confirmation with texts naming the default commit, and hands a
 * RebaseHeadJob to the dialog.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

final class RebaseHeadAction extends HistoryAction {
  final CommandHost operationContext;
  private final ChooserTreeModel treeModel;

  public RebaseHeadAction(@NotNull ViewState state, @NotNull CommandHost operationContext, @NotNull ChooserTreeModel treeModel) {
    super(state);
    this.operationContext = operationContext;
    this.treeModel = treeModel;
    updateState();
  }

  protected boolean isApplicable(@NotNull ViewState node) {
    BranchNode logEntry = node.getBranchesState().getSingleBranch();
    // A non-local branch with a commit is enough; otherwise exactly one graph item must be
    // selected and must not have an active item.
    if (logEntry != null && !logEntry.isLocal() && logEntry.getCommit() != null) {
      return true;
    }
    GraphRef graphItem = node.getSingleGraphItem(false);
    return graphItem != null && !graphItem.hasActiveItem();
  }

  protected void execute(@NotNull ViewState node) {
    RepositoryRoot handle = node.getRoot();
    // The body runs as the callback of the modifiability check for REBASE and stops early when the
    // root is excluded.
    ModifiableCheck.check(handle, Collections.singleton(HistoryOperation.REBASE), RebaseTexts.getRebaseName(), operationContext, () -> {
      if (OperationApplicability.isExcluded(handle, operationContext)) {
        return;
      }
      CommitId onto;
      BrowserState branchesState = node.getBranchesState();
      // May be null, in which case the dialog texts fall back to HEAD.
      BookmarkRequest init = treeModel.findDefaultCommit();
      // A single selected bookmark wins over the graph selection; requireNonNull turns a missing
      // commit or item into a failure instead of a null target.
      if (branchesState.hasSingleBookmark()) {
        onto = Check.requireNonNull(branchesState.getSingleBookmark().getCommit()).getCommitId();
      }
      else {
        onto = Check.requireNonNull(node.getSingleGraphItem(false)).getCommitId();
      }
      ConfirmDialog dialog = new ConfirmDialog(
              "shRebaseHeadToConfirm",
              "Rebase HEAD to Selected Commit",
              buildQuestion(init),
              buildDetails(init),
              "Rebase HEAD to",
              false, operationContext.getDialogParent());
      dialog.show(new RebaseHeadJob(this, handle, onto, init));
    });
  }

  protected boolean isEnabled(@NotNull ViewState node) {
    // Only root repository references qualify; for those the base class decides.
    if (!node.getRepoRef().isRoot()) {
      return false;
    }
    return super.isEnabled((Object) node);
  }

  /**
   * Example: a default commit named main gives "Do you want to rebase the latest commits from
   * 'main' onto the selected commit?"; without one, HEAD appears without quotes.
   */
  private static String buildQuestion(BookmarkRequest revisionNode) {
    StringBuilder builder = new StringBuilder();
    builder.append("Do you want to rebase the latest commits from ");
    if (revisionNode != null) {
      builder.append("'");
      builder.append(revisionNode.getName());
      builder.append('\'');
    }
    else {
      builder.append("HEAD");
    }
    builder.append(" onto the selected commit?");
    return builder.toString();
  }

  private static String buildDetails(BookmarkRequest revisionNode) {
    StringBuilder builder = new StringBuilder();
    builder.append("This will apply all commits from the ");
    if (revisionNode != null) {
      builder.append("working tree branch '");
      builder.append(revisionNode.getName());
      builder.append("' (HEAD)");
    }
    else {
      builder.append("HEAD");
    }
    builder.append(" on the selected commit.");
    return builder.toString();
  }

  private static String buildTitle(BookmarkRequest revisionNode) {
    StringBuilder builder = new StringBuilder();
    builder.append("Rebase HEAD");
    if (revisionNode != null) {
      String string = revisionNode.getName();
      if (!"HEAD".equals(string)) {
        builder.append(" (");
        builder.append(string);
        builder.append(')');
      }
    }
    builder.append(" to");
    return builder.toString();
  }

  @Override
  protected boolean isApplicable(@NotNull GenericNode genericNode) {
    return isApplicable((ViewState) genericNode);
  }

  @Override
  protected boolean isEnabled(@NotNull Object object) {
    return isEnabled((ViewState) object);
  }

  @Override
  protected void perform(@NotNull Object object) {
    execute((ViewState) object);
  }
}
