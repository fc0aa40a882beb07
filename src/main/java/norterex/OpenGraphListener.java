package norterex;

/**
 * Routes the Open Branch answer: the first choice checks the ref out, the other reveals it in the
 * Graph.
 */
class OpenGraphListener extends ChoiceHandler {

  final RefName3 workTree;
  final Repository7 path;
  final DataSource ref;
  final GraphFindObjectAction owner;

  OpenGraphListener(GraphFindObjectAction owner, RefName3 item, Repository7 modelRepo, DataSource repo) {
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
