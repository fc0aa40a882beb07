package norterex;

import java.util.Collections;

/** Deletes the comment of the owning task. */
class ReloadCallback extends Task {

  final ReloadCommentTask task;

  /** Sets up the instance. */
  ReloadCallback(ReloadCommentTask task) {
    this.task = task;
  }

  /** {@inheritDoc} */
  @Override
  protected void run() {
    // Reads the repository at run time through the task's graph provider.
    task.context.deleteComments(task.repoContext.getRepository(), Collections.singletonList(task.comment));
  }
}
