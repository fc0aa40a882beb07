/*
 * Repository operation that resumes an unshelve already in progress. It calls continueUnshelve on
 * the session's shelves service with the output's mode as the command listener.
 * ProceedUnshelveCallback and UnshelveProceedOrAbortCallback schedule it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class UnshelveTask extends RepositorySetOperation {

  public UnshelveTask(@NotNull RootedRepository repository) {
    super(repository);
    if (repository == null) { reject(0); }
  }

  @Override
  protected void process(@NotNull DataSource dataSource, @NotNull RepositorySession access, @NotNull Output output, @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
    // Each collaborator is checked before use; a null one throws before the service is reached.
    if (dataSource == null) { reject(1); }
    if (access == null) { reject(2); }
    if (output == null) { reject(3); }
    if (changeListener == null) { reject(4); }
    if (options == null) { reject(5); }
    if (monitor == null) { reject(6); }
    CommandListener listener = output.getMode();
    access.getShelves().continueUnshelve(listener);
  }

  /**
   * Always throws IllegalArgumentException naming the argument that belongs to the failed check's
   * code.
   */
  private static void reject(int i) {
    Object[] args = new Object[1];
    switch (i) {
      default:
        args[0] = "0";
        break;
      case 2:
        args[0] = "1";
        break;
      case 3:
        args[0] = "2";
        break;
      case 4:
        args[0] = "3";
        break;
      case 5:
        args[0] = "4";
        break;
      case 6:
        args[0] = "5";
    }
    String message = String.format("Argument %s for @NotNull parameter must not be null", args);
    throw new IllegalArgumentException(message);
  }

}
