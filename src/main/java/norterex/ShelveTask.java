/*
 * Repository operation that applies a named shelf through the session's shelves service.
 * ApplyShelveCallback builds it with the dropShelve flag from the user's choice. process logs the
 * request before handing the name and flag on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ShelveTask extends RepositorySetOperation {

  private final String name;
  private final boolean dropShelve;

  public ShelveTask(@NotNull String name, boolean dropShelve, @NotNull RootedRepository repository) {
    super(repository);
    if (name == null) { reject(0); }
    if (repository == null) { reject(1); }
    this.name = name;
    this.dropShelve = dropShelve;
  }

  @Override
  protected void process(@NotNull DataSource dataSource, @NotNull RepositorySession access, @NotNull Output output, @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
    if (dataSource == null) { reject(2); }
    if (access == null) { reject(3); }
    if (output == null) { reject(4); }
    if (changeListener == null) { reject(5); }
    if (options == null) { reject(6); }
    if (monitor == null) { reject(7); }
    // Logs the data source, shelf name and flag before the call, so the entry exists even if
    // unshelving fails.
    logger.info("Shelve " + dataSource + "(name=" + name + ";drop=" + dropShelve + ")");
    CommandListener listener = output.getMode();
    // The service receives the negation of dropShelve: false passes true, and true passes false.
    access.getShelves().unshelve(name, !dropShelve, listener);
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
      case 1:
      case 4:
        args[0] = "2";
        break;
      case 3:
        args[0] = "1";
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
