/*
 * Wraps the SSH options of a remote Git process, adding askpass to its environment and
 * configuration plus a daemon timer that watches for silence. processStarted starts the watch and
 * onActivity resets the silence clock. On each check the timer either kills the process or
 * restarts the clock. finish stops the timer before closing askpass and the SSH options, and
 * isCancelled then reports any kill done by the watch.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import com.miratra.q.io.RunningProcess;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Options of a process that talks to a remote: SSH and askpass set up, and a watch for a process
 * that stays silent too long. Such a process is killed, after asking the user when there is a
 * dialog parent.
 */
public final class RemoteProcessOptions implements GitProcessOptions {

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.executable.remoteCmd");

    @NotNull
    private final GitProcessOptions sshOptions;
    @NotNull
    private final AskPassHandler askPass;
    private final int timeoutSeconds;
    @Nullable
    private final DialogParent dialogParent;

    /**
     * Volatile because the timer thread reads these while other threads set them.
     */
    private volatile long lastActivity = System.currentTimeMillis();
    private volatile boolean cancelled;
    @Nullable
    private Timer watchdog;

    /**
     * The prompt handler is the one askpass uses; the watch asks through the dialog parent.
     */
    public RemoteProcessOptions(@NotNull GitProcessOptions sshOptions, @NotNull AskPassHandler askPass, int timeoutSeconds,
                                @Nullable PromptHandler prompts, @Nullable DialogParent dialogParent) {
        this.sshOptions = sshOptions;
        this.askPass = askPass;
        this.timeoutSeconds = timeoutSeconds;
        this.dialogParent = dialogParent;
    }

    @Override
    public void applyTo(@NotNull Map<String, String> environment) {
        sshOptions.applyTo(environment);
        askPass.applyTo(environment);
    }

    @Override
    public void collectConfig(@NotNull Map<String, Object> config) {
        sshOptions.collectConfig(config);
        askPass.collectConfig(config);
    }

    @NotNull
    @Override
    public ProgressMonitor wrapMonitor(@NotNull ProgressMonitor monitor) {
        return sshOptions.wrapMonitor(monitor);
    }

    @Override
    public synchronized void processStarted(@NotNull List command, @Nullable Path executionDir, @NotNull RunningProcess process) {
        sshOptions.processStarted(command, executionDir, process);
        lastActivity = System.currentTimeMillis();
        // A timeout of zero or less turns the watch off, and the process then runs without limit.
        if (timeoutSeconds <= 0) {
            return;
        }
        final long timeout = timeoutSeconds * 1000L;
        // A daemon timer does not keep the JVM alive if finish is never reached.
        watchdog = new Timer("remote-process-watchdog", true);
        // The check runs every quarter of the timeout, so silence is caught at most a quarter
        // late: with 60 s it runs every 15 s and kills after 60 to 75 s of silence.
        watchdog.schedule(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - lastActivity < timeout) {
                    return;
                }
                if (shouldKill(command)) {
                    LOG.warn("Killing " + command + ", silent for more than " + timeoutSeconds + " s");
                    cancelled = true;
                    // This cancels only the task; the timer thread itself ends when finish cancels
                    // the timer.
                    cancel();
                    process.killProcess();
                }
                else {
                    // Declining restarts the clock, so the user is asked again only after another
                    // full timeout of silence.
                    lastActivity = System.currentTimeMillis();
                }
            }
        }, timeout / 4, timeout / 4);
    }

    @Override
    public void onActivity() {
        lastActivity = System.currentTimeMillis();
        sshOptions.onActivity();
    }

    @Override
    public boolean isCancelled() {
        return cancelled || sshOptions.isCancelled();
    }

    @Override
    public synchronized void finish(@NotNull ExecutionStatus status) {
        // Stopping the watch first keeps it from killing or prompting about a process that has
        // already ended.
        if (watchdog != null) {
            watchdog.cancel();
            watchdog = null;
        }
        askPass.finish(status);
        sshOptions.finish(status);
    }

    /**
     * Without a dialog parent the process is killed silently; otherwise the user decides, and
     * keeps it running by declining.
     */
    private boolean shouldKill(@NotNull List command) {
        if (dialogParent == null) {
            return true;
        }
        // The one-element array carries the answer out of the lambda run on the UI thread.
        // syncExec blocks the timer thread until the user answers, so no further check runs in the
        // meantime.
        final boolean[] kill = new boolean[1];
        ResourceManager.syncExec(() -> kill[0] = Dialogs.confirm(null, "Remote Command Hangs",
                "The remote command has not responded for " + timeoutSeconds + " seconds.",
                String.valueOf(command), "Stop", false, dialogParent));
        return kill[0];
    }
}
