/*
 * Graph variant of the find-object action, in which found objects are revealed in the Graph. A
 * commit ID is revealed through the CommitReveal with mode SET. A GitRef is revealed through the
 * GraphController. For a branch, the user is first asked, via OpenGraphListener, whether to check
 * it out or reveal it. The default repository is the Graph's root node at the repository root
 * path.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Action to find Graph entries by ref name or commit SHA.
 */
class GraphFindObjectAction extends FindObjectBase {

  final RepoView view;
  final LogWindowSelectionModel graph;
  final CommitReveal commitSelector;
  final GraphController revealer;

  GraphFindObjectAction(StatusActions repository,
                        RepoView host,
                        RepoView view,
                        LogWindowSelectionModel graphPanel,
                        CommitReveal reveal,
                        GraphController graphFrame) {
    super(repository, host);
    this.view = view;
    this.graph = graphPanel;
    this.commitSelector = reveal;
    this.revealer = graphFrame;
  }

  @Override
  protected void openWorkTreeItem(GitRef item, DataSource repo) {
    RootedRepository modelRepo = repo.getModelRepository();
    ChoiceDialog dialog = new ChoiceDialog("sgFindObjectOpenBranchLog",
      "Open Branch",
      "What do you want to do with the branch?",
      "You either can check it out or reveal in the Graph.",
      "Check Out",
      "Reveal",
      true,
      false,
      this.view.getDialogParent());
    // The listener sends "Check Out" to checkOutWorkTree and the other choice back to openRefItem
    // with the same ref and repository item.
    dialog.show(new OpenGraphListener(this, item, modelRepo, repo));
  }

  @Override
  protected @Nullable DataSource findDefaultItem() {
    FileNode rootNode = graph.getRootNode(false);
    // Without a root node, no default repository is offered.
    if (rootNode == null) {
      return null;
    }
    return new DataSourceImpl(rootNode, RepoPath.ROOT);
  }

  @Override
  protected void openRefItem(GitRevision ref, DataSource repo) {
    // A ref that is neither a CommitIdView nor a GitRef is ignored.
    if (ref instanceof CommitIdView) {
      CommitIdView cidView = (CommitIdView) ref;
      Revelation rev = new Revelation(cidView.getCommitId(), null, RevelationMode.SET);
      this.commitSelector.onRevelation(rev);
    } else if (ref instanceof GitRef) {
      this.revealer.reveal((GitRef) ref, this.commitSelector, this.view.getDialogParent());
    }
  }

}
