/*
 * Runs after PushDialog is confirmed and schedules a PushOperation named "Push" from the dialog's
 * remote, force flag, push kind and ref.
 */
package norterex;

import java.util.Set;

class PushTask extends Task {

  final PushDialog dialog;
  final Set repositories;
  final PushAction action;

  PushTask(PushAction action, PushDialog dialog, Set repositories) {
    this.action = action;
    this.dialog = dialog;
    this.repositories = repositories;
  }

  @Override
  protected void run() {
    // Both are null when all local branches were chosen.
    TargetKind pushType = dialog.getPushType();
    BookmarkRequest selectedRef = dialog.getSelectedRef();
    RemoteTarget target = dialog.getTarget();
    boolean force = dialog.isForce();

    action.host2.site.getHost().scheduleNamed(new PushOperation(repositories, //
        target.getName(), pushType, selectedRef, //
        force), new TaskName("Push"));
  }

}
