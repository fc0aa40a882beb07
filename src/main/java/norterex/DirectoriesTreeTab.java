/*
 * Supplies the Repositories pane of a RepositoryTab as a FocusablePane. createControl makes a
 * ControlWrapper and publishes it on the owner as directoriesPanel, whose content
 * RepositoryTab.open later fills with the repository menu. buildControl wraps the owner's file
 * table in a themed bordered composite.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class DirectoriesTreeTab extends FocusablePane {
  private Set controls;
  final RepositoryTab owner;

  DirectoriesTreeTab(RepositoryTab tab, String key, String title, FocusGroupTracker tracker) {
    super(key, title, tracker);
    owner = tab;
  }

  @Override
  @NotNull
  protected Control createControl(@NotNull Composite composite) {
    owner.directoriesPanel = ControlWrapper.create(composite);
    return owner.directoriesPanel.getControl();
  }

  @Override
  @NotNull
  protected Control buildControl(@NotNull Composite composite) {
    BorderedComposite bordered = BorderedComposite.createThemed(composite);
    // registerControl's result is kept so getFocusableControls can return it, and that method
    // returns null until buildControl has run.
    this.controls = owner.fileTable.registerControl(bordered.getContainer());
    // New working tree models of opened repositories use the file filters of the Git environment.
    owner.fileTable.setup(owner.repositoryContext.getClientEnvironment().getGitSettings());
    return bordered.getBorderedComposite();
  }

  @Override
  protected Set getFocusableControls() {
    return this.controls;
  }
}
