package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base operation that turns checked failures into logging and an optional follow-up result.
 */
public abstract class AbstractJob implements Job {

  public static final JdkLogger LOG = LoggerFactory.getLogger("norterex.command");

  protected AbstractJob() {
  }

  @Override
  @Nullable
  public final Result run(
      @NotNull ProgressDisplay ctx,
      @NotNull ProgressMonitor progress
  ) throws MissingCredentialsException {
    try {
      return execute(ctx, progress);
    } catch (final GitException e) {

      LOG.info("Operation cancelled.");
      LOG.trace(e.getMessage(), e);

      return null;

    } catch (final OperationFailedException e) {
      LOG.warn(e.getMessage(), e);
      return f -> {
        ErrorReporter.report(e, false, f);
      };
    }
  }

  /**
   * Runs the operation in the given context.
   *
   * @param ctx      the context in which to execute the operation.
   * @param progress a progress monitor.
   * @return the result to run afterwards, or <code>null</code>, if there is no output.
   */
  @Nullable
  protected abstract Result execute(@NotNull ProgressDisplay ctx, @NotNull ProgressMonitor progress) throws MissingCredentialsException, OperationFailedException;
}
