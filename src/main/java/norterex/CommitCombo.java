/*
 * Combo box for the single-commit dialog. It shows each item by its abbreviated commit ID, so
 * every item must be a CommitIdentity.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class CommitCombo extends ComboBase {

  final SelectSingleCommitDialog dialog;

  CommitCombo(SelectSingleCommitDialog dialog, String label, Composite parent) {
    super(label, parent);
    this.dialog = dialog;
  }

  @Override
  @NotNull
  protected String getLabel(@NotNull Object selection) {
    // Any selection that is not a CommitIdentity fails here with a ClassCastException.
    return toLabel((CommitIdentity) selection);
  }

  protected @NotNull String toLabel(@NotNull CommitIdentity commit) {
    return commit.getAbbreviatedId();
  }

}
