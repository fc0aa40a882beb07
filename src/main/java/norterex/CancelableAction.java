/*
 * Task whose execute step just runs the completion callback given at construction, next to a
 * stored editor reference.
 */
package norterex;

class CancelableAction extends Task {
  CancelableAction(GitHubConfigEditor owner, Runnable onDone) {
    this.owner = owner;
    this.onDone = onDone;
  }

  @Override
  protected void execute() {
    onDone.run();
  }

  final GitHubConfigEditor owner;
  final Runnable onDone;
}
