/*
 * Sheet dialog for picking one ref or commit from a given list for an external tool. The combo is
 * built in createDialogArea. Its selection is copied into selected only when OK is pressed, so
 * getSelectedRef has a value only after that.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

class SelectSingleCommitDialog extends AbstractDialog {

  private final List refs;
  private ComboBase fromCombo;
  private CommitIdentity selected;

  public SelectSingleCommitDialog(@NotNull List refs, @NotNull DialogParent parent) {
    super(SWT.SHEET | SWT.DIALOG_TRIM,
      "sgBranchBrowserToolSelectSingleCommitName",
      "Select which ref/SHA to use",
      "Select the ref/SHA which should be passed to the external tool.",
      null,
      parent);
    this.refs = refs;
    setTitle("Select Commit");
    getOkButton().setText("Invoke");
  }

  @Override
  @NotNull
  protected Control createDialogArea(@NotNull Composite parent) {
    Composite panel = Widgets.createPanel(parent);
    // The combo receives the given list unchanged and joins the dialog's focus group.
    fromCombo = new CommitCombo(this, "Commit", panel);
    fromCombo.setItems(refs);
    fromCombo.setFocusGroup(controlGroup);
    GridBuilder pane = GridBuilder.create(panel);
    pane.addRow();
    pane.addGap();
    pane.addGrowingRow();
    // The single combo is placed at the index returned by addColumn, with row 0, above the gap and
    // growing row.
    pane.place(fromCombo.getControl(), pane.addColumn(), 0);
    return panel;
  }

  @Override
  protected void okPressed() {
    selected = (CommitIdentity) fromCombo.getSelection();
    super.okPressed();
  }

  @NotNull
  public CommitIdentity getSelectedRef() {
    return selected;
  }

}
