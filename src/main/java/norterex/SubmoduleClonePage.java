/*
 * Wizard that sets up an SVN-backed submodule in two steps. A URL page is created first, and the
 * layout page is added only when applySelection receives the layouts found at the entered URL.
 * buildTask copies the layout page's choices into fields, which the getters then return.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

final class SubmoduleClonePage extends WizardBase {
  private final boolean snapshot;
  private final ClientEnvironmentConfig context;
  private final BackgroundContext repositoryHolder;
  private final DataSource repo;
  private final LogRange spec;
  private SubmoduleConfigPage configPage;
  private boolean snapshotSelected;
  private boolean tagsSelected;
  private SubmoduleLayout selectedRepo;

  public SubmoduleClonePage(DataSource repo, boolean snapshot,@NotNull LogRange spec,@NotNull ClientEnvironmentConfig context,@NotNull BackgroundContext repositoryHolder, DialogParent callbacks) {
    super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "sgSubmoduleInitSvn", callbacks);
    this.context = context;
    this.repositoryHolder = repositoryHolder;
    this.repo = repo;
    this.snapshot = snapshot;
    this.spec = spec;
    this.setTitle(SubmoduleTexts.getInitializeSubmoduleName());
  }

  @Override
  protected void initPages() {
    // The URL page is not kept in a field; only the config page is referenced later.
    new SubmoduleUrlPage(this.repo, this.spec, this, this.context, this.repositoryHolder, this.getDialogParent());
    this.configPage = new SubmoduleConfigPage(this);
  }

  @Override
  protected void buildTask() {
    // Until buildTask runs, the getters return false and null; afterwards they reflect the config
    // page only as of this call.
    this.snapshotSelected = this.configPage.isSnapshotSelected();
    this.tagsSelected = this.configPage.isReadOnlyChecked();
    this.selectedRepo = this.configPage.getSelectedRepository();
  }

  public boolean isSnapshotSelected() {
    return this.snapshotSelected;
  }

  public boolean isTagsSelected() {
    return this.tagsSelected;
  }

  public SubmoduleLayout getSelectedRepository() {
    return this.selectedRepo;
  }

  /**
   * Layouts are set on the config page before the page is added to the wizard.
   */
  public void applySelection(SubmoduleLayout sourceRepo, SubmoduleLayout targetRepo, boolean allTags) {
    this.configPage.setRepositories(sourceRepo, targetRepo, this.snapshot, allTags);
    this.addPage(this.configPage);
  }

  /**
   * Called when no repository layout was found at the URL: the config page is not offered and the
   * wizard stays on the URL page.
   */
  public void showEmpty() {
    Dialogs.showWarning(null, this.getTitle(), "No repository was found at the entered URL.",
                        "Please check the URL of the submodule.", false, this.getDialogParent());
  }
}
