/*
 * Dialog that edits a remote's URL, an optional push URL and a background poll flag.
 * createDialogArea builds and lays out the fields. storeSelection copies their values into plain
 * fields when OK is pressed, and the getters read those copies afterwards. The dialog registers
 * itself as the checking editor for both URL fields, so checkEditor decides when their input is
 * acceptable.
 */
package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog used to configure the remote properties (URL, Polling)
 */
final class RemotePropertiesDialog extends AbstractDialog implements CheckingEditor {
  /**
   * URL string of the remote as first shown; isNameChanged compares against it.
   */
  private final String originalName;
  @NotNull private final Path repositoryPath;
  private LabeledTextInput nameField;

  /**
   * Null when the remote has no separate push URL; then no push URL field is created and
   * getNewPushUrl returns null.
   */
  @Nullable private final RemoteUri originalPushUrl;
  @Nullable private LabeledTextInput pushUrlField;
  /**
   * Assigned only in storeSelection, so it stays null until then.
   */
  private String newPushUrl;

  private AgreementEditor pollCheckBox;
  @NotNull private final RepositoryGrouping repositoryEntry;

  /**
   * Assigned only in storeSelection, so it stays null until then.
   */
  private String newName;
  /**
   * Holds the initial state until storeSelection overwrites it with the checkbox state.
   */
  private boolean pollEnabled;

  public RemotePropertiesDialog(@NotNull RemoteUri name, @Nullable RemoteUri pushUrl, boolean pollEnabled,
    @NotNull Path repositoryPath, @NotNull RepositoryGrouping repositoryEntry, @NotNull DialogParent parent) {
    super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "sgRemoteProperties",
        "Configure remote properties",
        "Change the URL and other properties for the remote.", parent);

    this.originalName = name.toUrlString(true);
    this.originalPushUrl = pushUrl;
    this.pollEnabled = pollEnabled;
    this.repositoryPath = repositoryPath;
    this.repositoryEntry = repositoryEntry;

    setWindowTitle("Remote Properties");
  }

  @Override
  public void checkEditor(@NotNull Editor e) throws ValidationException {
    // Only an empty URL field is rejected; the push URL field passes whatever it holds.
    if (e == nameField && nameField.getValue() == null) {
      throw new ValidationException();
    }
  }

  @Override
  @NotNull
  protected Control createDialogArea(@NotNull Composite parent) {
    Composite applicationArea = Widgets.createComposite(parent);

    nameField = UrlFields.create(null, repositoryPath, applicationArea);
    nameField.setValue(originalName);
    getEditorRegistry().registerCheckingEditor(nameField, this);

    if (originalPushUrl != null) {
      pushUrlField = UrlFields.createWithLabel("Push URL", null, repositoryPath, applicationArea);
      pushUrlField.setValue(originalPushUrl.toUrlString(true));
      getEditorRegistry().registerCheckingEditor(pushUrlField, this);
    }

    final StoredRepository repositoryWithRemote = repositoryEntry.findRepository(repositoryPath);
    // The checkbox is created for any repository, but when the repository is not a favourite it
    // still shows the stored state and gets a tooltip explaining the requirement.
    boolean enable = repositoryWithRemote != null && repositoryWithRemote.isFavorite();

    ToolTipProvider tooltip = new ToolTipProvider();
    pollCheckBox = new AgreementEditor("Perform background Poll or Fetch", tooltip, applicationArea);
    pollCheckBox.setSelected(pollEnabled);
    if (!enable) {
      tooltip.setText("Repository needs to be marked as 'favorite' to have background poll or fetch enabled.");
    }

    // Tab order follows the visual order: URL, push URL if present, then the checkbox.
    TabOrderGroup group = TabOrderGroup.create();
    nameField.addToFocusGroup(group);
    if (pushUrlField != null) pushUrlField.addToFocusGroup(group);
    pollCheckBox.addToFocusGroup(group);

    GridBuilder layout = GridBuilder.create(applicationArea);
    layout.addFillColumn();
    layout.addLabelColumns();
    layout.addFillRow();

    layout.add(nameField, layout.fillHorizontal(), 0);

    if (pushUrlField != null) {
      layout.addRow();
      layout.add(pushUrlField, layout.fillHorizontal(), 0);
    }

    layout.addSeparatorRow();

    layout.addAligned(pollCheckBox.getControl(), layout.fillHorizontal(), 0, 1, 3, false, true, false, false);

    return applicationArea;
  }

  /** Reads the fields on OK, before they are disposed. */
  @Override
  protected void storeSelection() {
    newName = nameField.getValue();
    // A blank push URL is stored as null through trimToNull.
    newPushUrl = pushUrlField != null ? StringHelpers.trimToNull(pushUrlField.getValue()) : null;
    pollEnabled = pollCheckBox.isSelected();
    super.storeSelection();
  }

  @NotNull
  public String getNewName() {
    return newName;
  }

  @Nullable
  public String getNewPushUrl() {
    return newPushUrl;
  }

  public boolean isPollEnabled() {
    return pollEnabled;
  }

  public boolean isNameChanged() {
    // Compares the URL string read from the field with the one shown initially, so any textual
    // edit counts as a change.
    return !Objects.equals(newName, originalName);
  }
}
