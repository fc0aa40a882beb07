/*
 * Action that, when run, asks its pull-request callbacks about creating a request from sourceRef
 * in the target's graph.
 */
package norterex;

class CreatePullRequestJob extends ActionBase {
  final PullRequestCallbacks controller;
  final FileNode target;
  final GitRef sourceRef;
  final GitRef targetRef;

  CreatePullRequestJob(String title, PullRequestCallbacks controller, FileNode target, GitRef sourceRef, GitRef targetRef) {
    super(title);

    this.controller = controller;
    this.target = target;
    this.sourceRef = sourceRef;
    this.targetRef = targetRef;
  }

  @Override
  protected void onRun() {
    // targetRef is passed on only when canCreate approves the source and target for this node;
    // otherwise canCreateFor receives null as its target.
    controller.canCreateFor(GraphProvider.of(target), sourceRef, controller.canCreate(target, sourceRef, targetRef) ? targetRef : null);
  }
}
