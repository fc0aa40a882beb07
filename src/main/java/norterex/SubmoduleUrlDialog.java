/*
 * Dialog listing candidate URLs for registering a submodule; it rejects a null entry. The entered
 * text is captured in saveSelection, and getSelectedUrl returns it afterwards, which is how
 * SubmoduleAddAction reads it once the dialog returns.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

final class SubmoduleUrlDialog extends AbstractDialog implements CheckingEditor {
  private final List urls;
  private FileListPanel urlSelector;
  private String selectedUrl;

  public SubmoduleUrlDialog(List urls,@NotNull DialogParent callbacks) {
    super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "sgSubmoduleRegister", SubmoduleStrings.registerNestedRootTitle(), SubmoduleStrings.selectUrlHint(), callbacks);
    this.urls = urls;
    this.setTitle(SubmoduleTexts.getRegisterSubmoduleName());
  }

  @Override
  @NotNull
  protected Control createControl(@NotNull Composite parent) {
    Composite urlField = Widgets.createPanel(parent);
    this.urlSelector = new FileListPanel(SubmoduleStrings.urlLabelDefault(), urlField);
    this.urlSelector.setItems(this.urls, null);
    this.urlSelector.refresh();
    // The dialog itself is registered as the checker, so checkEditor validates the selector.
    this.getEditorRegistry().registerCheckingEditor(this.urlSelector, this);
    GridBuilder builder = GridBuilder.create(urlField);
    builder.setPadding();
    builder.setColumns();
    builder.setGrab();
    builder.nextRow();
    builder.add(this.urlSelector, 0, 0);
    return urlField;
  }

  @Override
  public void checkEditor(@NotNull Editor editor) throws ValidationException {
    // Only a null text is rejected; any other string passes here and is parsed later by
    // RemoteUri.parse.
    if(editor == this.urlSelector && this.urlSelector.getText() == null) {
      throw new ValidationException("Please enter a valid URL or path for the submodule.");
    }
  }

  @Override
  protected void saveSelection() {
    // The text is copied before the superclass saves, so getSelectedUrl holds the value as entered
    // at confirmation.
    this.selectedUrl = this.urlSelector.getText();
    super.saveSelection();
  }

  @NotNull
  public String getSelectedUrl() {
    return this.selectedUrl;
  }
}
