/*
 * Repository operation that strips one commit through the session's actions when it is run. The
 * constructor stores the commit id. process checks every collaborator for null, then passes that
 * id and the output's mode to strip.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ActionTask extends RepositorySetOperation {

  private final CommitId action;

  public ActionTask(@NotNull RootedRepository repository, @NotNull CommitId action) {
    super(repository);
    if (repository == null) { reject(0); }
    if (action == null) { reject(1); }
    this.action = action;
  }

  @Override
  protected void process(@NotNull DataSource dataSource, @NotNull RepositorySession access, @NotNull Output output, @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
    if (dataSource == null) { reject(2); }
    if (access == null) { reject(3); }
    if (output == null) { reject(4); }
    if (changeListener == null) { reject(5); }
    if (options == null) { reject(6); }
    if (monitor == null) { reject(7); }
    access.getActions().strip(action, output.getMode());
  }

  /**
   * Maps a failed check's code to the argument number in the message and always throws
   * IllegalArgumentException, so a failed null check never returns to its caller.
   */
  private static void reject(int i) {
    Object[] args = new Object[1];
    switch (i) {
      default:
        args[0] = "0";
        break;
      case 1:
      case 3:
        args[0] = "1";
        break;
      case 4:
        args[0] = "2";
        break;
      case 5:
        args[0] = "3";
        break;
      case 6:
        args[0] = "4";
        break;
      case 7:
        args[0] = "5";
    }
    String message = String.format("Argument %s for @NotNull parameter must not be null", args);
    throw new IllegalArgumentException(message);
  }

}
