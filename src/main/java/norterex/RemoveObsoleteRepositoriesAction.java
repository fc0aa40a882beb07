/*
 * Finds stored repositories whose path is no longer a directory and selects them in the list view,
 * or shows a popup when there are none. All of this runs inside the grouping's runRead call.
 */
package norterex;

import java.nio.file.Files;
import java.util.Set;

public class RemoveObsoleteRepositoriesAction extends ActionBase {

  private final RepositoryListView listener;
  private final RepositoryGrouping repositoryList;

  public RemoveObsoleteRepositoriesAction(RepositoryListView listener, RepositoryGrouping repositoryList) {
    this.listener = listener;
    this.repositoryList = repositoryList;
  }

  @Override
  protected void perform() {
    repositoryList.runRead(() -> {
      Set<StoredRepository> repositories = repositoryList.getRepositories();

      // removeIf edits the set that getRepositories returned, leaving only entries whose path is
      // not an existing directory.
      repositories.removeIf(repository -> Files.isDirectory(repository.getPath()));

      if (repositories.isEmpty()) {
        new MessagePopup().show("There are no obsolete repositories.",
            Alignment.TOP_HALF,
            false,
            listener.getControl().getShell(),
            NoOp.INSTANCE);
        return;
      }

      // The view is refreshed after selecting so that it shows the new selection.
      listener.selectItems(repositories);
      listener.refreshView();
    });
  }
}
