/*
 * Reveals a commit for a revelation request, starting on the UI thread. Each request is stamped
 * with a target set, either the one passed in or the reveal source's own. When the source cannot
 * reveal it directly, a background work item asks the source to build the reveal, either under a
 * progress dialog titled "Reveal Commit" or quietly on the task runner. Git errors become a
 * missing-credentials exception, and other operation failures are reported to the user against the
 * window.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitReveal implements RevelationListener {
    private static final JdkLogger log = LoggerFactory.getLogger("norterex.log.reveal");
    private final RevealSource revealSource;
    private final BackgroundContext taskRunner;
    private final DialogParent window;

    public CommitReveal(RevealSource revealSource, BackgroundContext taskRunner,
                        DialogParent window) {
        this.revealSource = revealSource;
        this.taskRunner = taskRunner;
        this.window = window;
    }

    /**
     * Returns the source's target and throws IllegalStateException if the source hands back null.
     */
    @NotNull
    public SetDescriptor getTarget() {
        SetDescriptor target = revealSource.getTarget();
        if (target == null) {
            throwNotNull(0);
        }
        return target;
    }

    @Override
    public void onRevelation(@NotNull Revelation revelation) {
        if (revelation == null) {
            throwNotNull(1);
        }
        // A plain revelation always shows the progress dialog and uses the source's current
        // target.
        onRevelationChanged(revelation, true, null);
    }

    @Override
    public void onRevelationChanged(@NotNull final Revelation revelation,
                                    final boolean showProgressDialog, @Nullable SetDescriptor target) {
        if (revelation == null) {
            throwNotNull(2);
        }
        // Callers must be on the UI thread, since the stamp and the canReveal check happen here
        // before any background work starts.
        ResourceManager.checkUiThread();
        log.debug("Reveal " + revelation
                             + " (showProgressDialog=" + showProgressDialog + ")");
        revelation.setStamp(target != null ? target
                                           : revealSource.getTarget());
        // If the source can reveal the revelation directly, nothing is scheduled and the log line
        // is the only trace.
        if (revealSource.canReveal(revelation)) {
            log.debug("  ... revealing existing node");
        } else {
            BackgroundWork task =
                (commitOptions, progressMonitor) -> {
                    progressMonitor.setIndeterminate(true);
                    long startTime = System.currentTimeMillis();
                    try {
                        log.debug("  ... runnable");
                        // A GitException leaves the work as MissingCredentialsException. An
                        // OperationFailedException is shown to the user, and the work still
                        // finishes normally.
                        revealSource.createRevealTask(revelation, commitOptions, progressMonitor);
                    } catch (GitException e) {
                        throw new MissingCredentialsException();
                    } catch (OperationFailedException e) {
                        ErrorReporter.report(e, false, window);
                    }
                    // keep the progress dialog visible for at least 300 ms
                    if (showProgressDialog) {
                        long endTime = System.currentTimeMillis();
                        // For example, a reveal that finished in 120 ms sleeps (300 - 120) / 1000
                        // = 0.18 seconds, and one that took 300 ms or more does not sleep.
                        if (endTime - startTime < 300) {
                            ThreadUtil.sleepSeconds(((double) (300 - (endTime - startTime))) / 1000);
                        }
                    }
                    return null;
                };
            if (showProgressDialog) {
                ProgressDialogRunner.run(task, taskRunner, "Reveal Commit", true, true, window);
            } else {
                // Without a dialog, the work runs on the task runner with no-op display and
                // monitor, and a missing-credentials failure is only logged as a warning.
                taskRunner.execute(() -> {
                    try {
                        task.run(ProgressDisplay.NONE,
                                 ProgressMonitor.NONE);
                    } catch (MissingCredentialsException e) {
                        log.warn(e.getMessage());
                    }
                });
            }
        }
    }

  /**
   * Index 0 stands for getTarget's null return and gives IllegalStateException. Indexes 1 and 2
   * stand for the revelation arguments and give IllegalArgumentException naming argument 0.
   */
  private static void throwNotNull(int i) {
    String s;
    switch (i) {
      case 1:
      case 2:
        s = "Argument %s for @NotNull parameter must not be null";
        break;
      default:
        s = "@NotNull method must not return null";
        break;
    }
    Object[] args;
    switch (i) {
      case 1:
      case 2:
        args = new Object[1];
        break;
      default:
        args = new Object[0];
        break;
    }
    switch (i) {
      case 1:
        args[0] = "0";
        break;
      case 2:
        args[0] = "0";
        break;
    }
    String s1 = String.format(s, args);
    RuntimeException exception;
    switch (i) {
      case 1:
      case 2:
        exception = new IllegalArgumentException(s1);
        break;
      default:
        exception = new IllegalStateException(s1);
        break;
    }
    throw exception;
  }
}
