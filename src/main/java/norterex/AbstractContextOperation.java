/*
 * Adapts the job's two-argument execute to a three-argument form. Subclasses implement the variant
 * that also receives a dialog parent, which comes from the settings given at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContextOperation extends AbstractJob {

  protected AbstractContextOperation(@NotNull RepoSettings context) {
    this.context = context;
  }

  private final RepoSettings context;

  @Nullable
  protected abstract Result execute(
      @NotNull ProgressDisplay ctx,
      @NotNull ProgressMonitor progress,
      @NotNull DialogParent parent)
      throws MissingCredentialsException, OperationFailedException;

  @Nullable
  @Override
  protected final Result execute(@NotNull ProgressDisplay ctx, @NotNull ProgressMonitor progress)
      throws MissingCredentialsException, OperationFailedException {
    // Final, so subclasses cannot skip this step; the dialog parent is read from the settings on
    // every run.
    return execute(ctx, progress, context.getDialogParent());
  }
}
