/*
 * Lets the user pick one revision to cherry-pick, using the commit chooser from the base dialog.
 * The constructor sizes and labels the window and seeds the chooser's selection. createContent
 * places the chooser in a single growing grid cell. onOk copies the chosen commit into a field,
 * which CherryPickStartTask reads through getRevision once the dialog has been confirmed.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class CherryPickDialog extends CommitChooserDialog {

  /**
   * Assigned only in onOk, so it stays null until the user confirms the dialog.
   */
  private CommitId revision;

  public CherryPickDialog(RepositoryGraphNode dialogCtx,
                          ChooserServices helpers,
                          @NotNull UiContext drawContext,
                          @NotNull HgContextSource contextSource,
                          @NotNull DialogParent callback) {

    super(RepositoryRef.of (dialogCtx),
          CherryPickTexts.getTitle(),
          CherryPickTexts.getDescription(),
          Icons.cherryPick(),
          helpers, contextSource.getContext(), callback);

    configureSize("hg.cherry-pick", 700, drawContext);
    setWindowTitle(CherryPickTexts.getWindowTitle());
    getOkButton().setText(CherryPickTexts.getButtonText());

    getController().initSelection();
  }

  @Override
  protected void validate(ChooserController controller) throws ValidationException {
    controller.requireSingleSelection("Select exactly one revision to cherry-pick.");
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    Composite superResult = Widgets.createComposite(parent);
    Composite reposControl = createChooserArea(superResult);

    installChangeListener(changeListener);

    GridBuilder builder = GridBuilder.create(superResult);

    builder.addColumn();
    builder.addGrowingRow();
    builder.add(reposControl, 0, 0);

    return superResult;
  }

  @Override
  protected void onOk() {
    // Read before super.onOk so the commit is already stored when the base handling runs.
    revision = Assertions.notNull(getController().getSelection()).getCommitId();
    super.onOk();
  }

  @NotNull
  public CommitId getRevision() {
    return revision;
  }
}
