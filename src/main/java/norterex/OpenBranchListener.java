/*
 * Handles the work-tree find action's branch choice. "Check Out" passes the ref and model
 * repository to checkOutWorkTree; the other choice opens the ref in the Log through openRefItem.
 */
package norterex;

class OpenBranchListener extends ChoiceHandler {

  final GitRef workTree;
  final RootedRepository path;
  final DataSource ref;
  final WorkTreeFindObjectAction owner;

  OpenBranchListener(WorkTreeFindObjectAction owner, GitRef item, RootedRepository modelRepo, DataSource repo) {
    this.owner = owner;
    this.workTree = item;
    this.path = modelRepo;
    this.ref = repo;
  }

  @Override
  protected void onCheckOut() {
    this.owner.checkOutWorkTree(this.workTree, this.path);
  }

  @Override
  protected void onOtherChoice() {
    this.owner.openRefItem(this.workTree, this.ref);
  }

}
