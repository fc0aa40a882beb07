/*
 * Merge dialog that yields a revision and a force flag. When the constructor gets a non-null
 * revision, createContent adds two grouped choices: keep that preset head, or use the commit
 * chooser, which is enabled only while the second choice is selected. onOk keeps the preset
 * revision unless the second choice is selected or no choices exist, in which case it takes the
 * chooser's selection. MergeStartTask reads the results through getRevision and getForceMerge.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MergeDialog extends CommitChooserDialog {

  /**
   * Null when no preset head was given. onOk uses that to decide whether the chooser's selection
   * applies.
   */
  private ChoiceEditor currentHeadButton;
  private AgreementEditor forceButton;

  /**
   * Starts as the preset other head, possibly null, and is replaced in onOk when the chooser is
   * used.
   */
  private CommitId revision;

  private boolean forceMerge;

  public MergeDialog(RepositoryGraphNode dialogCtx, @Nullable CommitId revision,
                     ChooserServices helpers,
                     @NotNull UiContext drawContext,
                     @NotNull HgContextSource contextSource,
                     @NotNull DialogParent callback) {

    super(RepositoryRef.of (dialogCtx),
          MergeTexts.getTitle(),
          MergeTexts.getDescription(),
          Icons.merge(),
          helpers, contextSource.getContext(), callback);

    this.revision = revision;

    configureSize("hg.merge", 730, 570, drawContext);
    setWindowTitle(MergeTexts.getWindowTitle());
    getOkButton().setText(MergeTexts.getButtonText());

    getController().initSelection();
  }

  @Override
  protected void validate(ChooserController controller) throws ValidationException {
    controller.requireSingleSelection("Select exactly one revision to merge.");
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    Composite superResult = Widgets.createComposite(parent);

    ChoiceEditor currentHeadEditor = null;
    if (revision != null) {
      EditorGroup group = new EditorGroup();

      String label = "Merge other head " + CommitIdFormat.shorten(revision) + " of current branch";
      currentHeadEditor = new ChoiceEditor(label, group, superResult);
      currentHeadButton = new ChoiceEditor("Merge current head with revision", group, superResult);

      // Fires for either choice, so the chooser is enabled exactly when the second choice is
      // selected.
      EditorListener listener = editor -> getController().setEnabled(currentHeadButton.isSelected());

      currentHeadEditor.addSelectionListener(listener);
      currentHeadButton.addSelectionListener(listener);
    }

    Composite reposControl = createChooserArea(superResult);
    // With a preset head the chooser starts disabled and only the listener above enables it.
    // Without a preset head it is enabled from the start.
    getController().setEnabled(currentHeadEditor == null);

    String label = "Force merge";
    forceButton = new AgreementEditor(label, superResult);

    if (currentHeadEditor != null) currentHeadEditor.addChangeListener(changeListener);
    if (currentHeadButton != null) currentHeadButton.addChangeListener(changeListener);
    forceButton.addChangeListener(changeListener);

    installChangeListener(changeListener);

    GridBuilder builder = GridBuilder.create(superResult);

    builder.addColumn();
    if (currentHeadEditor != null) {
      builder.add(currentHeadEditor.getControl(), builder.addRow(), 0);
      builder.addSpacing();
    }
    if (currentHeadButton != null) {
      builder.add(currentHeadButton.getControl(), builder.addRow(), 0);
      builder.addSpacing();
    }
    builder.add(reposControl, builder.addGrowingRow(), 0);
    builder.addSpacing();
    builder.add(forceButton, builder.addRow(), 0);

    return superResult;
  }

  @Override
  protected void onOk() {
    // For example, with preset head B and the first choice selected, revision stays B. With the
    // second choice selected, or with no preset head, the chooser's single selection replaces it.
    if (currentHeadButton == null || currentHeadButton.isSelected()) {
      revision = Assertions.notNull(getController().getSelection()).getCommitId();
    }
    // Read on every OK, whichever revision source is used.
    forceMerge = forceButton.isSelected();
    super.onOk();
  }

  public CommitId getRevision() {
    return revision;
  }

  public boolean getForceMerge() {
    return forceMerge;
  }
}
