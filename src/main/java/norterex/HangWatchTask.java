package norterex;

import com.miratra.q.io.RunningProcess;

import org.jetbrains.annotations.NotNull;

/**
 * Watches one running command: each time the configured timeout passes without output, it shows
 * the dialog that offers to kill the command. Ends when the detector is stopped.
 */
final class HangWatchTask implements Runnable {
    final HangingProcessDetector detector;
    final String command;
    final RunningProcess process;

    HangWatchTask(@NotNull HangingProcessDetector detector, @NotNull String command, @NotNull RunningProcess process) {
        this.detector = detector;
        this.command = command;
        this.process = process;
    }

    @Override
    public void run() {
        while (!detector.isStopped()) {
            try {
                Thread.sleep(HangingProcessDetector.TIMEOUT_PROP.getValue() * 1000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            if (detector.isStopped()) {
                return;
            }
            if (!detector.consumeActivity()) {
                HangingProcessDetector.LOG.info("no output for a while: " + command);
                UiThread.invoke(new ShowHangDialogTask(this));
            }
        }
    }
}
