/*
 * Swaps the From and To combos of a two-commit dialog. Both item lists and both selections are
 * copied first, then each combo receives the other's items and selection, and the panel is laid
 * out again. Copying first matters because the From combo is overwritten before the To combo is
 * set.
 */
package norterex;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

class SwapAction extends ActionBase {

  final Composite composite;
  final SelectTwoCommitsDialog dialog;

  SwapAction(SelectTwoCommitsDialog dialog, String title, Composite composite) {
    super(title);
    this.dialog = dialog;
    this.composite = composite;
  }

  @Override
  protected void execute() {
    ArrayList fromList = new ArrayList(this.dialog.fromCombo.getItems());
    CommitIdentity fromItem = (CommitIdentity) this.dialog.fromCombo.getSelection();
    ArrayList toList = new ArrayList(this.dialog.toCombo.getItems());
    CommitIdentity toItem = (CommitIdentity) this.dialog.toCombo.getSelection();

    this.dialog.fromCombo.setItems(toList);
    this.dialog.fromCombo.select(toItem);
    this.dialog.toCombo.setItems(fromList);
    this.dialog.toCombo.select(fromItem);
    this.composite.layout();
  }

}
