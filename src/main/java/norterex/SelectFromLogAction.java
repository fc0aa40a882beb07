/*
 * Editor action that opens the commit chooser for the owning section's repository and hands the
 * chosen value to the consumer it receives.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

class SelectFromLogAction extends MessageEditorAction {

  SelectFromLogAction(LogSelectSource owner, String labelKey, CommitMessageEditor dialog) {
    super(labelKey, dialog);
    this.owner = owner;
  }

  @Override
  protected void openDialog(@NotNull Consumer consumer) {
    // The ref must be non-null here. The dialog's result is ignored because the consumer delivers
    // the selection.
    new SelectFromLogDialog(Checks.notNull(owner.logSource),
                            owner.settings,
                            consumer,
                            owner.parent).open(DialogResultHandler.IGNORE);
  }

  @Override
  protected void runAction() {
    // finished in openDialog
  }

  private final LogSelectSource owner;

}
