/*
 * A dialog that collects a stash message and whether to keep the index, the working tree, or both
 * after stashing. It shows three affirmative buttons. Plain OK passes two false flags to finish,
 * and the keep actions each receive this dialog. finish copies the message and flags into fields
 * before the dialog closes, so callers read the results through the getters afterwards. Subclasses
 * can add controls or replace the message field through the two protected hooks.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

class StashAllDialog extends SettingsDialog {
  /**
   * Created in createDialogArea. finish reads it, so finish must not run before the dialog area
   * has been built.
   */
  private LabeledTextField messageField;

  // Result
  private String message;
  /**
   * Written only by finish. It stays false unless one of the keep actions passes true.
   */
  private boolean keepIndex;
  private boolean keepWorkingTree;

  public StashAllDialog(String settingsPrefix, @NotNull UiContext ui, @NotNull DialogParent parent) {
    super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE,
          "sgStashAll",
          "Stash Index and Working Tree changes",
          "The saved stash can be applied later. By default, Index and Working Tree are cleaned, but you may keep the Index or both.",
          Icons.stashIcon(),
          parent);

    setOkText(StashTexts.getSaveStashName());
    // The settings prefix passed in becomes the tooltip of the OK action.
    getOkAction().setToolTipText(settingsPrefix);

    setup("git.stashSave", 500, ui);
  }

  @Override
  @NotNull
  protected Control createDialogArea(@NotNull Composite owner) {
    Composite panel = Widgets.createComposite(owner);

    messageField = createMessageField(panel);
    // Keeps the message area at least 300 by 75 pixels when the dialog is resized.
    messageField.setMinSize(new Point(300, 75));
    messageField.setListener(validator);

    // Layout

    GridBuilder builder = GridBuilder.create(panel);
    builder.begin();

    builder.add(messageField.getControl(), builder.getColumnCount(), 0, 1, 1, true, true, true, false);
    builder.endRow();
    builder.add(messageField.getLabelControl(), builder.getLeftMargin(), 0);

    // Empty hook by default. Subclasses place additional rows after the message field's label.
    addExtraControls(builder, panel);

    return panel;
  }

  @Override
  protected void createButtons(@NotNull ButtonBar buttons) {
    Button okButton = buttons.add(getOkAction(), ButtonKind.AFFIRMATION);
    Button keepIndex = buttons.add(new KeepIndexAction(this, "+ Keep Index"), ButtonKind.AFFIRMATION);
    Button keepWorkingTree = buttons.add(new KeepWorkingTreeAction(this, "+ Keep Working Tree"), ButtonKind.AFFIRMATION);
    buttons.add(getCancelAction(), ButtonKind.CANCEL);

    // All three affirmative buttons register with the same validator that the message field
    // reports to.
    validator.register(okButton);
    validator.register(keepIndex);
    validator.register(keepWorkingTree);

    setDefaultButton(okButton);
  }

  @Override
  protected final void okPressed() {
    // Marked final so that subclasses cannot bypass finish. Plain OK keeps neither the index nor
    // the working tree.
    finish(false, false);
  }

  protected void addExtraControls(GridBuilder builder, Composite panel) {
  }

  @NotNull
  protected LabeledTextField createMessageField(Composite panel) {
    return new LabeledTextField("Message", true, true, panel);
  }

  public final boolean isKeepIndex() {
    return keepIndex;
  }

  public final boolean isKeepWorkingTree() {
    return keepWorkingTree;
  }

  /* Results */

  @Nullable
  public String getMessage() {
    return message;
  }

  /* Internals */

  void finish(boolean keepIndex, boolean keepWorkingTree) {
    // The text is captured before super.okPressed closes the dialog, so getMessage still answers
    // after the field is gone.
    this.message = messageField.getText();
    this.keepIndex = keepIndex;
    this.keepWorkingTree = keepWorkingTree;

    super.okPressed();
  }
}
