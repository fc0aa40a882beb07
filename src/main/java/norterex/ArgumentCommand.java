/*
 * Declares a command run on an untyped argument, with progress reporting, a dialog parent, and one
 * logger shared by every implementation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ArgumentCommand {
  public static final JdkLogger LOG = LoggerFactory.getLogger("norterex.command");

  /**
   * May return null; failure surfaces through the two checked exceptions.
   */
  @Nullable
  Result run(
      @NotNull Object argument,
      @NotNull ProgressDisplay exec,
      @NotNull ProgressMonitor progress,
      @NotNull DialogParent parent)
      throws MissingCredentialsException, OperationFailedException;
}
