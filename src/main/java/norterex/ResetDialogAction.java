/*
 * Offers reset from the branch panel and holds confirmReset, the shared entry point the other
 * reset actions call. With askFirst set and skipAdvanced clear, the advanced dialog collects the
 * mode and options; otherwise a yes/no confirmation leads straight to a hard reset. The panel
 * action itself opens a ResetCommitDialog in which the user picks the commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ResetDialogAction extends AbstractBranchPanelAction {

  /**
   * Shows the advanced reset dialog, or otherwise a plain confirmation that resets hard.
   */
  public static void confirmReset(boolean askFirst, RootedRepository repository, CommitId commit, boolean skipAdvanced, RepoView context) {
    DialogParent parent = context.getDialogParent();
    // The reset actions here pass skipAdvanced as false, so askFirst alone picks the path.
    if (askFirst && !skipAdvanced) {
      ResetAdvancedDialog dialog = new ResetAdvancedDialog(commit, context.getCommits(), parent);
      dialog.open(new ResetAdvancedTask(dialog, repository, commit, context, parent));
    }
    else {
      String question = "Do you want to reset the HEAD to commit " + CommitIds.shorten(commit) + "?";
      String details = ResetMessages.getLocalLossWarning();
      ConfirmDialog dialog = new ConfirmDialog("sgResetConfirm", ResetMessages.getHelpKey(), question, details, "Reset", false, parent);
      dialog.open(new ResetHardTask(repository, commit, context, parent));
    }
  }
  
  @NotNull
  static TaskName createResetOptions() {
    return new TaskName(ResetMessages.getTaskName());
  }

  private final boolean askFirst;
  private final LogChooserContext selection;

  public ResetDialogAction(boolean askFirst, BranchPanelModel model, LogChooserContext selection, RepoView repository) {
    super(model, repository);
    this.askFirst = askFirst;
    this.selection = selection;

    init();
  }

  @Override
  protected boolean accepts(@NotNull GenericNode node) {
    BranchPanelModel model = (BranchPanelModel) node;
    // Enabled only when a single repository node is selected.
    return model.getSingleSelection() != null;
  }

  @Override
  protected void perform(@NotNull Object o) {
    BranchPanelModel model = (BranchPanelModel) o;
    ModelNode repository = Checks.requireNonNull(model.getSingleSelection());
    
    DialogParent parent = this.repository.getDialogParent();
    if (!AbstractRepoAction.checkPreconditions(repository, ResetMessages.getHelpKey(), parent)) {
      return;
    }

    ResetCommitDialog dialog = new ResetCommitDialog(askFirst, repository, selection, this.repository);
    // The reset starts only when the dialog is confirmed; ResetAfterPromptTask then reads the
    // commit chosen in it.
    dialog.onConfirm(new ResetAfterPromptTask(this, dialog, repository, parent));
  }
}
