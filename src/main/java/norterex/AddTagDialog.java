/*
 * Dialog that asks for a tag name and whether the tag is local, validates the name through the tag
 * checker, and records the choice on OK. createContents builds the name field and checkbox, and
 * checkEditor and okPressed read them, so the contents must exist before either runs. If the name
 * already exists, okPressed first asks for confirmation and closes only when overwriting is
 * accepted. Callers read getTag, isLocal and isOverwriteConfirmed after the OK task runs.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

final class AddTagDialog extends AbstractDialog implements CheckingEditor {
  private final TagNameChecker tagChecker;
  private final List existingTagNames;
  private FileListPanel tagNameField;
  private AgreementEditor localCheckbox;
  /**
   * Set to true only inside the overwrite confirmation task; it stays false when the tag is new.
   */
  boolean overwriteConfirmed;
  private BookmarkRequest tagToAdd;
  private boolean local;

  public AddTagDialog(@NotNull String title, @NotNull TagNameChecker tagChecker, @NotNull List existingTagNames, @NotNull DialogParent parent)
  {
    super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "shTagAdd", title, "Enter the name of the tag and deside whether the tag should be local. Local tags won't be pushed.", Images.addTagImage(), parent);
    this.tagChecker = tagChecker;
    this.existingTagNames = existingTagNames;
    this.setTitle(BranchTagLabels.getAddTagLabel());
    this.getOkAction().setText("Add Tag");
    // The Add Tag button starts disabled.
    this.getOkAction().setEnabled(false);
  }

  @Override
  @NotNull
  protected Control createContents(@NotNull Composite parent) {
    Composite panel = Widgets.createPanel(parent);
    this.tagNameField = new FileListPanel("Tag Name", panel);
    // The existing tag names are offered as items, and the field starts with empty text.
    this.tagNameField.setItems(this.existingTagNames, "");
    this.localCheckbox = new AgreementEditor("Local tag", panel);
    getEditorValidator().registerCheckingEditor(this.tagNameField, this);
    this.tagNameField.addChangeListener(this.changeListener);
    this.localCheckbox.addChangeListener(this.changeListener);
    GridBuilder gridBuilder = GridBuilder.create(panel);
    gridBuilder.addPrefColumn();
    gridBuilder.addGapColumn();
    gridBuilder.addFillColumn();
    gridBuilder.addPrefRow();
    gridBuilder.addGapRow();
    gridBuilder.addPrefRow();
    gridBuilder.add(this.tagNameField, 0, 0);
    // The grid has a preferred column, a gap column and a fill column, and a preferred row, a gap
    // row and a preferred row, so the checkbox at (2, 2) sits past both gaps from the name field
    // at (0, 0).
    gridBuilder.add(this.localCheckbox.getControl(), 2, 2);
    return panel;
  }

  @Override
  public void checkEditor(@NotNull Editor editor) throws ValidationException {
    // Only the name field is checked and other editors pass silently; a null valid text fails
    // without a message, otherwise checkName decides and may throw.
    if(editor == this.tagNameField) {
      String tagName = this.tagNameField.getValidText();
      if(tagName == null) {
        throw new ValidationException();
      }

      this.tagChecker.checkName(tagName);
    }

  }

  // Asks for confirmation before an existing tag gets overwritten.
  @Override
  protected void okPressed() {
    // Both values are stored before the existence check; if the user cancels the overwrite prompt,
    // super.okPressed is never reached and they keep the rejected values until OK is pressed
    // again.
    this.tagToAdd = new BookmarkRequest(this.tagNameField.getText());
    this.local = this.localCheckbox.isSelected();
    if(!this.tagChecker.exists(this.tagToAdd)) {
      super.okPressed();
    } else {
      (new ConfirmDialog("shTagAddOverwrite", BranchTagLabels.getAddTagLabel(), "The tag \'" + this.tagToAdd.getDisplayName() + "\' already exists. Do you want to overwrite it?", "Click \'" + Messages.cancel() + "\' to choose a different tag name.", "Overwrite", true, this.getDialogParent())).show(new Task() {
        @Override
        protected void perform() {
          AddTagDialog.this.overwriteConfirmed = true;
          AddTagDialog.super.okPressed();
        }
      });
    }
  }

  public BookmarkRequest getTag() {
    return this.tagToAdd;
  }

  public boolean isLocal() {
    return this.local;
  }

  public boolean isOverwriteConfirmed() {
    return this.overwriteConfirmed;
  }
}
