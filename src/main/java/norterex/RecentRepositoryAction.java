/*
 * Menu entry for one recent repository. Performing it passes a set holding just that repository,
 * with false, to the owner menu's repositoryManager.refreshSet.
 */
package norterex;

import java.util.Collections;

class RecentRepositoryAction extends ActionBase {

  final StoredRepository repository;
  final RepositoryMenu owner;

  RecentRepositoryAction(
      RepositoryMenu owner,
      String name,
      StoredRepository repository) {
    super(name);
    this.owner = owner;
    this.repository = repository;
  }

  @Override
  protected void perform() {
    owner.repositoryManager.refreshSet(
        Collections.singleton(repository),
        false);
  }
}
