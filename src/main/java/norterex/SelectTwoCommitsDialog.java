/*
 * Sheet dialog for picking a From and a To ref or commit for an external tool, each from its own
 * list, with a Swap button. The selections are copied into fields only when OK is pressed, so
 * getFromRef and getToRef are set only after that.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

class SelectTwoCommitsDialog extends AbstractDialog {

  private final List fromRefs;
  private final List toRefs;
  /**
   * Package-private so that SwapAction can read and replace the items and selections of both
   * combos.
   */
  ComboBase fromCombo;
  ComboBase toCombo;
  private CommitIdentity fromRef;
  private CommitIdentity toRef;

  public SelectTwoCommitsDialog(@NotNull List fromRefs, @NotNull List toRefs, @NotNull DialogParent parent) {
    super(SWT.SHEET | SWT.DIALOG_TRIM,
      "sgBranchBrowserToolSelectTwoCommitNames",
      "Select which refs/SHAs to use",
      "Select the refs/SHAs which should be passed to the external tool.",
      null,
      parent);
    this.fromRefs = fromRefs;
    this.toRefs = toRefs;
    setTitle("Select Commits");
    getOkButton().setText("Invoke");
  }

  @Override
  @NotNull
  protected Control createDialogArea(@NotNull Composite parent) {
    Composite panel = Widgets.createPanel(parent);
    fromCombo = createCombo("From", fromRefs, panel);
    toCombo = createCombo("To", toRefs, panel);

    Button swapButton = MenuItemFactory.createButton(new SwapAction(this,
      "Swap",
      panel), panel);

    fromCombo.setFocusGroup(controlGroup);
    toCombo.setFocusGroup(controlGroup);

    // The swap button joins the same focus group as the combos, after them.
    controlGroup.add(swapButton);

    GridBuilder pane = GridBuilder.create(panel);
    pane.addRow();
    pane.addGap();
    GridSpacer separator = new GridSpacer();
    // The same spacer object is used for both spacer rows.
    pane.addSpacerRow(0, separator);
    pane.addGap();
    pane.addRow();
    pane.addGap();
    pane.addSpacerRow(0, separator);
    pane.addFillingRow();
    pane.addRow();
    pane.addColumn();
    // Positions 0, 4 and 8 line up with the three addRow calls when every gap, spacer and filling
    // row before them counts as one row.
    pane.place(fromCombo.getControl(), 0, 0);
    pane.place(toCombo.getControl(), 4, 0);
    pane.place(swapButton, 8, 0);
    return panel;
  }

  @Override
  protected void okPressed() {
    // Records the current selections, including the effect of any swap; RunToolAction later passes
    // these to the tool.
    fromRef = (CommitIdentity) fromCombo.getSelection();
    toRef = (CommitIdentity) toCombo.getSelection();
    super.okPressed();
  }

  @NotNull
  public CommitIdentity getFromRef() {
    return fromRef;
  }

  @NotNull
  public CommitIdentity getToRef() {
    return toRef;
  }

  private ComboBase createCombo(String label, List items, Composite panel) {
    // Both combos are RefCombo instances tied to this dialog, and each is filled with the list it
    // was given.
    ComboBase combo = new RefCombo(this, label, panel);
    combo.setItems(items);
    return combo;
  }

}
