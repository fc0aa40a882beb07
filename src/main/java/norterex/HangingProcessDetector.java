/*
 * Watches started processes and offers a dialog for killing one that produces no output.
 * processStarted formats the command line and hands a HangWatchTask for it to the background
 * context. The activity and stopped flags are guarded by this object's monitor and are exposed
 * through consumeActivity and isStopped. onActivity and stop update those flags and then close any
 * open dialog on the UI thread. The dialog field is set by ShowHangDialogTask and is cleared by
 * HangDialogListener or closeDialog.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.io.PathUtils;
import com.miratra.q.io.ProcessObserver;
import com.miratra.q.io.RunningProcess;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows a dialog if a process is not responding for too long.
 */
public class HangingProcessDetector implements ProcessObserver {
    static final JdkLogger LOG = LoggerFactory.getLogger("norterex.hangingGitDetector");
    /**
     * Silence timeout in seconds: 5 to 3600, default 300, and it takes effect without a restart.
     * ProcessTimeoutProp's extends clause carries the same descriptor.
     */
    static final IntProperty TIMEOUT_PROP = new @QPropDescI(key = "process.timeout", min = 5, max = 3600, def = 300, needsRestart = false, desc = "This value defines the time in seconds to wait for a command not producing any output to show a dialog for killing a possible hanging command.") ProcessTimeoutProp();

    final String title;
    @NotNull
    private final BackgroundContext context;
    final ActivityDialogHandler listener;
    final DialogParent processHandle;
    /**
     * Set by onActivity and read-and-cleared by consumeActivity, always under this object's
     * monitor.
     */
    private boolean activity;
    private boolean stopped;
    /**
     * Checked and cleared on the UI thread in closeDialog. It is set by ShowHangDialogTask and
     * cleared by HangDialogListener.
     */
    HangingProcessDialog dialog;
    /**
     * Time of the last onActivity call that went on to close the dialog. It throttles those closes
     * to one per 500 ms.
     */
    private long lastActivityTime;

    public HangingProcessDetector(
            @Nullable String title,
            @NotNull BackgroundContext context,
            @Nullable ActivityDialogHandler listener,
            @Nullable DialogParent processHandle
    ) {
        if (context == null) {
            throwNullViolation(0);
        }

        this.title = title;
        this.listener = listener;
        this.processHandle = processHandle;
        this.context = context;
    }

    @Override
    public void processStarted(@NotNull final List command, @Nullable final Path executionDir, @NotNull final RunningProcess process) {
        if (command == null) {
            throwNullViolation(1);
        }
        if (process == null) {
            throwNullViolation(2);
        }
        final String commandStr = formatCommand(command, executionDir);

        context.execute(new HangWatchTask(this, commandStr, process));
    }

    @Override
    public void onActivity() {
        synchronized (this) {
            activity = true;
            final long now = System.currentTimeMillis();
            // Example: the last close was at 10000 ms. A call at 10300 only sets the flag and
            // returns. A call at 10600 records 10600 and closes the dialog.
            final boolean skipDialogClose = now - lastActivityTime < 500;
            if (skipDialogClose) {
                return;
            }

            lastActivityTime = now;
        }
        // Called after the monitor is released, so the UI hand-off does not hold this object's
        // lock.
        closeDialog();
    }

    /**
     * After this, isStopped returns true and any open dialog is closed.
     */
    public void stop() {
        synchronized (this) {
            stopped = true;
        }
        closeDialog();
    }

    private void closeDialog() {
        UiThread.invoke(new Runnable() {
            @Override
            public void run() {
                // The null check and the clear both run inside the UI runnable, so several queued
                // close requests close the dialog only once.
                if (dialog == null) {
                    return;
                }
                dialog.close();
                dialog = null;
            }
        });
    }

    synchronized boolean isStopped() {
        return stopped;
    }

    /**
     * Read and reset happen under one monitor, so a burst of activity is reported to only one
     * caller.
     */
    final synchronized boolean consumeActivity() {
        final boolean result = activity;
        activity = false;
        return result;
    }

    /**
     * Example: directory string /repo and arguments git, commit, -m, fix bug give "/repo> git
     * commit -m 'fix bug'". Without a directory, the line starts with the first argument and no
     * leading space.
     */
    private static String formatCommand(final List command, @Nullable final Path executionDir) {
        final StringBuilder result = new StringBuilder();
        if (executionDir != null) {
            result.append(PathUtils.getPathString(executionDir)).append(">");
        }
        for (final String arg : (List<String>) command) {
            if (result.length() > 0) {
                result.append(' ');
            }
            // Only a space causes quoting; quotes already inside an argument are not escaped.
            final boolean isArgument = arg.contains(" ");
            if (isArgument) {
                result.append("'");
            }
            result.append(arg);
            if (isArgument) {
                result.append("'");
            }
        }
        return result.toString();
    }

    /**
     * Index 0 is the constructor's context, at position 1. Index 1 is processStarted's command, at
     * position 0, and index 2 is its process, at position 2.
     */
    private static void throwNullViolation(final int index) {
        final String parameter;
        switch (index) {
            case 1:
                parameter = "0";
                break;
            case 2:
                parameter = "2";
                break;
            default:
                parameter = "1";
                break;
        }
        final String message = String.format("Argument %s for @NotNull parameter must not be null", parameter);
        throw new IllegalArgumentException(message);
    }
}
