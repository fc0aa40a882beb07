/*
 * Sheet dialog that asks for the name of a new branch or bookmark and which of the two to create.
 * The name field is registered as a checking editor with the dialog itself as its checker. Each
 * check therefore runs checkEditor, which hands the text to the BranchNameValidator. On OK the
 * entered name becomes a BookmarkRequest and the type choice becomes the bookmark flag;
 * SubmitBranchCallback reads both through the getters.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

final class AddBranchDialog extends AbstractDialog implements CheckingEditor {

  private final BranchNameValidator branchSource;
  /**
   * Existing names offered as items in the name field; they are stored without a null check.
   */
  private final List branchNames;

  private FileListPanel nameEditor;
  private TypeSelector typeSelector;
  /**
   * Set only in onOk, so it stays null and bookmark stays false until the dialog is accepted.
   */
  private BookmarkRequest revision;
  private boolean bookmark;

  public AddBranchDialog(@NotNull BranchNameValidator branchSource, List branchNames, @NotNull DialogParent parent) {
    super(
        SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE,
        "shBranchAdd",
        AddBranchStrings.getForkTitle(),
        AddBranchStrings.getNamePrompt(),
        HgDefaults.getDefaults(),
        parent
    );
    if (branchSource == null) { reject(0); }
    if (parent == null) { reject(1); }
    this.branchSource = branchSource;
    this.branchNames = branchNames;
    setTitle(BranchTagLabels.getAddBranchLabel());
    getHeaderLabel().setText(BranchTagLabels.getAddBranchLabel());
  }

  /**
   * Only the name editor is registered with this checker, and the assertion enforces that. A null
   * text or a rejected name surfaces as ValidationException.
   */
  @Override
  public void checkEditor(@NotNull Editor editor) throws ValidationException {
    if (editor == null) { reject(2); }
    Assertions.assertTrue(editor == nameEditor);
    applyBranchName(nameEditor.getText());
  }

  @Override
  @NotNull
  protected Control createControl(@NotNull Composite composite) {
    if (composite == null) { reject(3); }
    Composite content = Widgets.createComposite(composite);
    nameEditor = new FileListPanel(AddBranchStrings.getBranchLabel(), content);
    nameEditor.setItems(branchNames, "");
    LayoutGroup layoutGroup = new LayoutGroup();
    typeSelector = TypeSelector.create(
        "Create",
        "Bookmark (light-weight)",
        "Branch (heavy-weight)",
        layoutGroup,
        true,
        content
    );
    // Registering the name editor routes its checks back to checkEditor on this dialog.
    getEditorRegistry().registerCheckingEditor(nameEditor, this);
    nameEditor.setListener(listener);
    typeSelector.setListener(listener);
    GridBuilder grid = GridBuilder.create(content);
    grid.setMargins();
    grid.setSpacing();
    grid.nextRow();
    grid.add(nameEditor, grid.getColumnCount(), 0);
    grid.endRow();
    grid.addGroup(0, layoutGroup);
    // The type selector goes below the name, to the row after the one endRow closed.
    grid.add(typeSelector, grid.getRowCount() - 1, 0, 2, 1);
    if (content == null) { reject(4); }
    return content;
  }

  @Override
  protected void onOk() {
    // Stores the request and type before the superclass handles OK, so the getters already hold
    // them for any later reader.
    String name = Assertions.assertNotNull(getEnteredName());
    revision = new BookmarkRequest(name);
    bookmark = typeSelector.isBookmarkSelected();
    super.onOk();
  }

  public BookmarkRequest getRevision() { return revision; }

  public boolean isBookmark() {
    return bookmark;
  }

  @Nullable
  private String getEnteredName() {
    return nameEditor.getText();
  }

  private void applyBranchName(@Nullable String name) throws ValidationException {
    // A missing name fails validation outright, without reaching the validator.
    if (name == null) {
      throw new ValidationException();
    }
    // The validator is told of the change before it validates a request built from the same name.
    branchSource.onNameChanged(name);
    branchSource.validateName(new BookmarkRequest(name));
  }

  /**
   * Codes other than 4 throw IllegalArgumentException naming a parameter. Code 4 reports a null
   * return as IllegalStateException and passes no format arguments, since its message has no
   * placeholder.
   */
  private static void reject(int i) {
    String message;
    switch (i) {
      default:
        message = "Argument %s for @NotNull parameter must not be null";
        break;
      case 4:
        message = "@NotNull method must not return null";
    }
    int count;
    switch (i) {
      default:
        count = 1;
        break;
      case 4:
        count = 0;
    }
    Object[] args = new Object[count];
    switch (i) {
      default:
        args[0] = "0";
        break;
      case 1:
        args[0] = "2";
        break;
      case 4:
        break;
    }
    String formatted = String.format(message, args);
    RuntimeException e;
    switch (i) {
      default:
        e = new IllegalArgumentException(formatted);
        break;
      case 4:
        e = new IllegalStateException(formatted);
    }
    throw e;
  }

}
