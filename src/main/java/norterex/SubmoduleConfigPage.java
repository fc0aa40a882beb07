/*
 * Second wizard page, offering three ways to clone an SVN submodule: completely from the source
 * layout, as a snapshot, or completely with tags and branches from the target layout, plus a
 * checkbox. setRepositories must follow createControl because it writes to the created widgets.
 * The wizard reads the outcome through the query methods.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class SubmoduleConfigPage extends PageBase {
  private SubmoduleLayout sourceRepo;
  private SubmoduleLayout targetRepo;
  private ChoiceEditor completeCloneRadio;
  private ChoiceEditor snapshotCloneRadio;
  private LabelledText cloneLabel;
  private ChoiceEditor completeWithTagsRadio;
  private LabelledText cloneLabelTwo;
  private AgreementEditor readOnlyCheckbox;

  public SubmoduleConfigPage(@NotNull SubmoduleClonePage page) {
    super("Configure Layout", page);
  }

  @Override
  public String getDescription() {
    return "Select whether to clone the submodule completely or have only a snapshot-clone.";
  }

  @Override
  @NotNull
  public Control createControl(@NotNull Composite parent) {
    TabOrderGroup group = TabOrderGroup.create();
    Composite container = Widgets.createPanel(parent);
    // All three choice editors share this group, and each also joins the same focus order.
    EditorGroup editors = new EditorGroup();
    this.cloneLabel = LabelledText.of("Clone", container);
    this.completeCloneRadio = new ChoiceEditor("Completely", editors, container);
    this.completeCloneRadio.setFocusGroup(group);
    this.snapshotCloneRadio = new ChoiceEditor("Snapshot (quick, read-only functionality)", editors, container);
    this.snapshotCloneRadio.setFocusGroup(group);
    this.cloneLabelTwo = LabelledText.of("Clone", container);
    this.completeWithTagsRadio = new ChoiceEditor("Completely, including tags and branches", editors, container);
    this.completeWithTagsRadio.setFocusGroup(group);
    this.readOnlyCheckbox = new AgreementEditor(SubmoduleStrings.pullRepositoryTitle(), container);
    this.readOnlyCheckbox.setFocusGroup(group);
    // The checkbox starts checked, so isReadOnlyChecked returns true unless the user clears it.
    this.readOnlyCheckbox.setChecked(true);
    GridBuilder builder = GridBuilder.create(container);
    builder.setMargins();
    builder.setSpacing();
    builder.setColumns();
    builder.setGrab();
    builder.nextRow();
    builder.endRow();
    builder.nextRow();
    builder.endRow();
    builder.nextRow();
    builder.endRow();
    builder.nextRow();
    builder.endRow();
    builder.nextRow();
    builder.skipRow();
    builder.nextRow();
    builder.add(this.cloneLabel.getLabel(), 0, 0, 1, 2, false, true, false, false);
    builder.add(this.cloneLabel.getField(), 0, 3, false, true, false, true);
    builder.add(this.completeCloneRadio, 2, 1, 1, 3);
    builder.add(this.snapshotCloneRadio, 4, 1, 1, 3);
    builder.add(this.cloneLabelTwo.getLabel(), 6, 0, 1, 2, false, true, false, false);
    builder.add(this.cloneLabelTwo.getField(), 6, 3, false, true, false, true);
    builder.add(this.completeWithTagsRadio, 8, 1, 1, 3);
    builder.add(this.readOnlyCheckbox, 10, 0, 1, 4);
    group.apply();
    return container;
  }

  public boolean isSnapshotSelected() {
    // Unlike the other queries, this has no null check, so it needs createControl to have run.
    return this.snapshotCloneRadio.isSelected();
  }

  public boolean isReadOnlyChecked() {
    // Returns false if the controls were never created.
    return this.readOnlyCheckbox != null && this.readOnlyCheckbox.isChecked();
  }

  public SubmoduleLayout getSelectedRepository() {
    // The target layout is chosen only when the tags-and-branches option exists and is selected.
    // In every other case, including a snapshot, the source layout is returned.
    return this.completeWithTagsRadio != null && this.completeWithTagsRadio.isSelected()?this.targetRepo:this.sourceRepo;
  }

  public void setRepositories(SubmoduleLayout sourceRepo, SubmoduleLayout targetRepo, boolean snapshotOnly, boolean allTags) {
    this.sourceRepo = sourceRepo;
    this.targetRepo = targetRepo;
    this.cloneLabel.setText(sourceRepo.getSvnPath().toString());
    // Without a target layout, the second label and the tags-and-branches option are disabled, and
    // the label keeps its earlier text.
    if(targetRepo == null) {
      this.cloneLabelTwo.setEnabled(false);
      this.completeWithTagsRadio.setEnabled(false);
    } else {
      this.cloneLabelTwo.setText(targetRepo.getSvnPath().toString());
    }

    // Snapshot-only mode selects the snapshot option and disables both complete options.
    // Otherwise, allTags picks the tags-and-branches option only when a target exists, so allTags
    // true with a null target falls back to the complete option.
    if(snapshotOnly) {
      this.snapshotCloneRadio.select();
      this.completeWithTagsRadio.setEnabled(false);
      this.completeCloneRadio.setEnabled(false);
    } else if(allTags && targetRepo != null) {
      this.completeWithTagsRadio.select();
    } else {
      this.completeCloneRadio.select();
    }

  }
}
