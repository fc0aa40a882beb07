/*
 * Single-checkbox confirmation dialog for update, switch, merge and bookmark-move actions. Each
 * static factory fixes the title, subtitle, message, image, checkbox label and button text. The
 * private constructor makes these four factories the only way to build one. okPressed copies the
 * checkbox into discardLocal, which stays false until then and which callers read through
 * isDiscardLocal. For the merge form that same flag means forcing the merge.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

public final class ForceOptionDialog extends SettingsDialog {
  private final String checkboxLabel;
  private AgreementEditor localChangesBox;
  private boolean discardLocal;

  public static ForceOptionDialog createUpdate(DialogParent parent) {
    return new ForceOptionDialog("Update", "Update to commit", "Decide whether to throw away possible local changes.", HgDefaults.updateImage(), "Throw away local changes", "Update", parent);
  }

  /**
   * isBookmark only picks the word: a false value gives "Switch to branch '…'", a true value
   * "Switch to bookmark '…'", with ref.describe() inside the quotes.
   */
  public static ForceOptionDialog createSwitch(GitRevision ref, boolean isBookmark, DialogParent parent) {
    StringBuilder msg = new StringBuilder();
    msg.append("Switch to ");
    msg.append(isBookmark ? "bookmark" : "branch");
    msg.append(" \'");
    msg.append(ref.describe());
    msg.append("\'");
    return new ForceOptionDialog("Switch", msg.toString(), "Decide whether to throw away possible local changes.", HgDefaults.updateImage(), "Throw away local changes", "Switch", parent);
  }

  public static ForceOptionDialog createMerge(DialogParent parent) {
    return new ForceOptionDialog("Merge", "Merge from commit", "Decide whether to force the merge.", HgDefaults.mergeImage(), "Force merge", "Merge", parent);
  }

  public static ForceOptionDialog createMoveBookmark(BookmarkRequest target, DialogParent parent) {
    // The subtitle uses target.getName() rather than a display form.
    return new ForceOptionDialog("Move Bookmark", "Move active bookmark \'" + target.getName() + "\' to selected commit", "Decide whether to throw away possible local changes.", HgDefaults.moveBookmarkImage(), "Throw away local changes", "Move Bookmark", parent);
  }

  private ForceOptionDialog(String title, String subTitle, String message, Image image, String checkboxLabel, String actionName, @NotNull DialogParent parent) {
    super(SWT.SHEET | SWT.DIALOG_TRIM, "shForce", subTitle, message, image, parent);
    this.checkboxLabel = checkboxLabel;
    this.setTitle(title);
    this.getOkAction().setText(actionName);
  }

  @Override
  @NotNull
  protected Control createContents(@NotNull Composite contents) {
    Composite panel = Widgets.createPanel(contents);
    this.localChangesBox = new AgreementEditor(this.checkboxLabel, panel);
    this.localChangesBox.addChangeListener(this.changeListener);
    GridBuilder gridBuilder = GridBuilder.create(panel);
    gridBuilder.addFillColumn();
    gridBuilder.addPrefRow();
    gridBuilder.add(this.localChangesBox, 0, 0);
    return panel;
  }

  @Override
  protected void okPressed() {
    // The checkbox is read before the base OK handling runs, so the value is already set when the
    // OK task queries it.
    this.discardLocal = this.localChangesBox.isSelected();
    super.okPressed();
  }

  public boolean isDiscardLocal() {
    return this.discardLocal;
  }
}
