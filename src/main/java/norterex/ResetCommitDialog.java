/*
 * Commit chooser for a reset: exactly one commit must be selected in the log list, and in advanced
 * mode a ResetModePanel is added below it. onOk copies the selected commit and mode into fields
 * that the getters expose afterwards. Without the panel the mode is HARD and advanced is false.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Chooser to select the commit to reset to. Optionally includes the reset mode options.
 */
final class ResetCommitDialog extends AbstractLogChooser {
  private final ResetModePanel modePanel;
  private ResetMode resetMode;
  private CommitId selectedCommit;
  private boolean advanced;

  public ResetCommitDialog(boolean advanced, @NotNull ModelNode model, LogChooserContext logContext,
                           @NotNull RepoView parent) {
    super(model, "sgResetCommitChooser", ResetMessages.getCommitTitle(), ResetMessages.getCommitPrompt(), LogChooserOptions.singleCommit(), logContext,
      parent.getDialogParent());

    // Null in simple mode; each later use checks for that.
    modePanel = advanced ? new ResetModePanel(parent.getCommits()) : null;

    setTitle(ResetMessages.getWindowTitle());
    getOkAction().setText(ResetMessages.getResetTitle());
    getListPanel().invalidate();
    // Advanced and simple dialogs keep separate stored sizes, both defaulting to 750 by 580.
    restoreSize(advanced ? "git.reset.adv" : "git.reset", 750, 580, parent.getUiContext());
  }

  @Override
  protected void setup(CommitListPanel model) throws ValidationException {
    // allow to select exactly a single commit
    model.findSingleItem("Select exactly one commit to reset the Working Tree to.");
  }

  @NotNull
  @Override
  protected Control createDialogArea(@NotNull Composite parent) {
    Composite form = Widgets.createComposite(parent);

    Control top = createPanel(form);
    layoutToolbar(focusGroup);

    GridBuilder layout = GridBuilder.create(form);
    layout.addFillRow();
    layout.add(top, layout.fillBoth(), 0);

    if (modePanel != null) {
      layout.addRow();
      layout.add(modePanel.createPanel(form, focusGroup), layout.fillHorizontal(), 0);
    }

    return form;
  }

  @Override
  protected void onOk() {
    LogGraphCommit selected = Assertions.assertNotNull(getListPanel().getSingleSelection());
    CommitId commit = selected.getCommit();
    // A selected entry without a commit leaves the result fields untouched and skips super.onOk.
    if (commit == null) {
      return;
    }

    this.selectedCommit = commit;
    if (modePanel != null) {
      // Reading the mode also records it in preferences for the next dialog.
      this.resetMode = modePanel.getResetMode();
      this.advanced = modePanel.isAdvanced();
    } else {
      this.resetMode = ResetMode.HARD;
      this.advanced = false;
    }

    super.onOk();
  }

  public CommitId getSelectedCommit() {
    return selectedCommit;
  }

  public ResetMode getResetMode() {
    return resetMode;
  }

  public boolean isAdvanced() {
    return advanced;
  }
}
