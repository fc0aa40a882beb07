/*
 * Branch-panel variant of the find-object action, in which found refs open in a Log window through
 * the LogWindowOpener. For a branch, the user is first asked, via OpenBranchListener, whether to
 * check it out or open it in the Log.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Find Object action that opens branches in the Log.
 */
class WorkTreeFindObjectAction extends FindObjectBase {

  final BranchPanelModel selection;
  final RepoView view;
  final LogWindowOpener handler;

  WorkTreeFindObjectAction(StatusActions repository,
                           RepoView host,
                           BranchPanelModel selection,
                           RepoView view,
                           LogWindowOpener handler) {
    super(repository, host);
    this.selection = selection;
    this.view = view;
    this.handler = handler;
  }

  @Override
  protected @Nullable DataSource findDefaultItem() {
    // The default repository is the root of the first local node in the selection. If there are no
    // local nodes, there is no default.
    ModelNode node = (ModelNode) CollectionUtils.firstOrNull(selection.getLocalNodes());
    return node != null ? node.toRoot() : null;
  }

  @Override
  protected void openWorkTreeItem(GitRef ref, DataSource repo) {
    RootedRepository modelRepo = repo.getModelRepository();
    ChoiceDialog dialog = new ChoiceDialog("sgFindObjectOpenBranchWt",
      "Open Branch",
      "What do you want to do with the branch?",
      "You either can check it out or open it in the Log.",
      "Check Out",
      "Open in Log",
      true,
      false,
      view.getDialogParent());
    dialog.show(new OpenBranchListener(this, ref, modelRepo, repo));
  }

  @Override
  protected void openRefItem(GitRevision ref, DataSource repo) {
    // A selection context built for just this ref is passed to the opener, together with the
    // repository item and the view's file tree and main window.
    SelectionContext context = selection.createSelectionContext(null, ref);
    handler.open(repo, context, view.getFileTree(), view.getMainWindow());
  }

}
