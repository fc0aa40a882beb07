/*
 * Runs after PushBranchDialog is confirmed. It reads the chosen remote and force flag and
 * schedules a PushOperation named "Push" with the push kind and revision fixed earlier by
 * PushAction.
 */
package norterex;

import java.util.Set;

class PushBranchTask extends Task {

  final PushBranchDialog pushDialog;
  final Set repositories;
  final TargetKind pushType;
  final GitRevision selectedRef;
  final PushAction action;

  PushBranchTask(PushAction action, PushBranchDialog pushDialog, Set repositories, TargetKind pushType, GitRevision selectedRef) {
    this.action = action;
    this.pushDialog = pushDialog;
    this.repositories = repositories;
    this.pushType = pushType;
    this.selectedRef = selectedRef;
  }

  @Override
  protected void run() {
    // Valid only after the dialog's onOk has set the target.
    RemoteTarget target = pushDialog.getTarget();
    boolean force = pushDialog.isForce();

    action.host2.site.getHost().scheduleNamed(new PushOperation(repositories, //
        target.getName(), pushType, selectedRef, //
        force), new TaskName("Push"));
  }

}
