/*
 * Lets the user pick one revision to back out, using the commit chooser from the base dialog. The
 * constructor sizes and labels the window and seeds the chooser's selection. createContent places
 * the chooser in a single growing grid cell. onOk copies the chosen commit into a field, which
 * callers read through getRevision once the dialog has been confirmed.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class BackoutDialog extends CommitChooserDialog {

  /**
   * Assigned only in onOk, so it stays null until the user confirms the dialog.
   */
  private CommitId revision;

  public BackoutDialog(RepositoryGraphNode dialogCtx,
                       ChooserServices helpers,
                       @NotNull UiContext drawContext,
                       @NotNull HgContextSource contextSource,
                       @NotNull DialogParent callback) {
    super(RepositoryRef.of (dialogCtx),
          BackoutTexts.getTitle(),
          BackoutTexts.getDescription(),
          Icons.backout(),
          helpers, contextSource.getContext(), callback);

    configureSize("hg.backout", 700, drawContext);
    setWindowTitle(BackoutTexts.getWindowTitle());
    getOkButton().setText(BackoutTexts.getButtonText());

    getController().initSelection();
  }

  @Override
  protected void validate(ChooserController controller) throws ValidationException {
    // The message shown here is what the user sees when zero or several revisions are selected.
    controller.requireSingleSelection("Select exactly one revision to backout.");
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
