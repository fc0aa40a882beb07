/*
 * Progress task of a RepositoryTab that counts as disposed once the tab's project node is, and on
 * disposal asks the tab's revision list panel to update.
 */
package norterex;

class TabSession extends AbstractProgressTask {
  final RepositoryTab owner;

  TabSession(RepositoryTab tab, ProgressDisplay context) {
    super(context);
    owner = tab;
  }

  @Override
  public boolean isDisposed() {
    return owner.projectNode.isDisposed();
  }

  @Override
  public void onDispose() {
    super.onDispose();
    owner.repositoryWatcher.scheduleUpdate();
  }
}
