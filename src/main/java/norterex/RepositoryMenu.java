/*
 * Builds the Repositories popup menu. The menu registers itself as the visitor, and then fillMenu
 * lists recent repositories as actions and ends with the select-obsolete command.
 * filterRepositories trims the list by dropping active repositories and the entries past the
 * non-favorite cap. fillMenu then stops once the overall cap is reached. Both caps are read from
 * settings once, when the class is initialized.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RepositoryMenu implements ContextMenuBuilder, ItemVisitor {

  private static final int MAX_REPOSITORIES = new @QPropDescI(key = "repositories.maxCount", max = 50, def = 5, needsRestart = false, desc = "The amount of repositories shown in the Repositories popup menu.") MaxRepositoriesProp()
      .getValue();
  private static final int MAX_NON_FAVORITE_REPOSITORIES = new @QPropDescI(key = "repositories.maxNonFavorite", max = 50, def = 5, needsRestart = false, desc = "The amount of non-favorite repositories shown in the welcome dialog and the Repositories popup menu.") MaxNonFavoriteRepositoriesProp()
      .getValue();
  private final ActionContext actions;
  final StatusActions repositoryManager;

  public static ItemVisitor create(
      ActionContext actions,
      StatusActions repositoryManager) {
    return new RepositoryMenu(actions, repositoryManager);
  }

  public static @NotNull List filterRepositories(
      RepositoryGrouping repositoryList,
      boolean favoritesOnly) {
    // Budget of counted entries, taken from the non-favorite setting and counted down as entries
    // are kept.
    int noFavorites = MAX_NON_FAVORITE_REPOSITORIES;
    List repos = new ArrayList<>(repositoryList.getRecentlyUsed());
    // Favorites may be exempt from the limit; all other repositories count against it.
    for (Iterator iter = repos.iterator(); iter.hasNext(); ) {
      StoredRepository repo = (StoredRepository) iter.next();
      // Active repositories are always dropped and never use up the budget.
      if (repo.isActive()) {
        iter.remove();
        continue;
      }
      if (favoritesOnly && repo.isFavorite()) {
        continue;
      }
      // Once the budget reaches zero, every later counted entry is removed. For example, with a
      // cap of 5 and eight inactive counted entries, the first five in recently-used order stay.
      if (noFavorites == 0) {
        iter.remove();
        continue;
      }
      noFavorites--;
    }
    return repos;
  }

  private RepositoryMenu(ActionContext actions,
      StatusActions repositoryManager) {
    this.actions = actions;
    this.repositoryManager = repositoryManager;
  }

  @Override
  public void build(@NotNull TargetAcceptor builder) {
    builder.accept(this);
  }

  @Override
  public void fillMenu(@NotNull ActionMenuBuilder menu) {
    RepositoryGrouping repositoryList = repositoryManager.getState();
    int noFavorites = 0;
    for (StoredRepository repo : (List<StoredRepository>) filterRepositories(repositoryList, false)) {
      if (repo.isActive()) {
        continue;
      }
      menu.addItem(new RecentRepositoryAction(this,
          repositoryList.describeRepository(repo),
          repo));
      noFavorites++;
      // The check runs after each added entry, so the loop stops when the count reaches
      // MAX_REPOSITORIES. With both caps at their default of 5, at most five recent repositories
      // appear.
      if (noFavorites >= MAX_REPOSITORIES) {
        break;
      }
    }
    menu.refreshEmptyState();
    menu.addItem(actions.getAction(CommandIds.repositorySelectObsolete));
  }
}
