/*
 * Serves as the confirm action of the branches view's Open Log prompt. It opens the pull request
 * view in the repository's window for the captured node, using a root-path data source, a
 * selection context built from two nulls, and the tab's view panel model and settings.
 */
package norterex;

import com.miratra.norterex.RepoContext;

class PullRequestOpener implements Runnable {
  final RepoContext repoContext;
  final ModelNode node;
  final RepositoryTab tab;

  PullRequestOpener(RepositoryTab tab, RepoContext repoContext, ModelNode node) {
    this.tab = tab;
    this.repoContext = repoContext;
    this.node = node;
  }

  @Override
  public void run() {
    this.repoContext.getWindow().openPullRequest(new DataSourceImpl(this.node, RepoPath.ROOT), this.tab.fileTableController.createSelectionContext(null, null), this.tab.viewPanelModel, this.tab.repoSettings);
  }
}
