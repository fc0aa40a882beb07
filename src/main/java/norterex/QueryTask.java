package norterex;

import org.jetbrains.annotations.NotNull;

public interface QueryTask {
  /**
   * Runs a query against the given reader; may fail with OperationFailedException.
   */
  public void run(@NotNull NodeReader reader) throws OperationFailedException;
}
