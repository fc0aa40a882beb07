package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Defines a context in which commands execute.
 */
public interface CommandContext {
  /**
   * @return the operation host which can be used to schedule new operations.
   */
  @NotNull
  OperationHost getOperationHost();

  @NotNull
  RepoSettings getSettings();

  /**
   * Despite the getter name, this returns the dialog parent.
   */
  @NotNull
  DialogParent getRepositoryPaths();

  /**
   * @return the display.
   */
  @NotNull
  Display getDisplay();

  /**
   * @return the state (e.g. rebasing, merging) of the repository the commands work on.
   */
  @NotNull
  RepositoryState getRepositoryState();

}
