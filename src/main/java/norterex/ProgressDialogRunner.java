/*
 * Opens an application-modal window with the title as label, a progress bar and, if asked, a
 * Cancel button, then hands the work to the background runner together with a monitor that writes
 * into those widgets. The monitor posts each widget update to the UI thread with asyncExec and
 * drops it once the shell is disposed. When the work ends, normally or by an exception, finish is
 * queued on the UI thread and disposes the window; with wait set, the caller's thread runs the
 * event loop until then.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs background work while a small progress window shows its text; the window closes when the
 * work ends. Must be called on the UI thread.
 */
public final class ProgressDialogRunner {

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.progress");

    private ProgressDialogRunner() {
    }

    /**
     * @param cancellable whether the window offers a Cancel button
     * @param wait        whether the call returns only after the work has ended
     */
    public static void run(@NotNull BackgroundWork work, @NotNull BackgroundContext taskRunner, @NotNull String title,
                           boolean cancellable, boolean wait, @Nullable DialogParent parent) {
        // Display.getCurrent returns null off the UI thread, so this check has to come before it.
        ResourceManager.checkUiThread();
        final Display display = Display.getCurrent();
        final Shell owner = display.getActiveShell();
        // With an active shell the window is its child and stays above it; otherwise it is a
        // top-level shell of the display.
        final Shell shell = owner != null
                ? new Shell(owner, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL)
                : new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(title);
        shell.setLayout(new GridLayout(1, false));

        final Label text = new Label(shell, SWT.NONE);
        text.setText(title);
        final GridData textData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        textData.widthHint = 360;
        text.setLayoutData(textData);

        final ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        final WindowMonitor monitor = new WindowMonitor(shell, text, bar);
        if (cancellable) {
            final Button cancel = new Button(shell, SWT.PUSH);
            cancel.setText("Cancel");
            cancel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            cancel.addListener(SWT.Selection, e -> {
                monitor.setCancelled(true);
                cancel.setEnabled(false);
            });
        }
        // Closing the window cancels the work instead of leaving it running unseen.
        shell.addListener(SWT.Close, e -> {
            // Without a Cancel button the close is refused but the work goes on, so the window
            // stays until finish disposes it.
            if (!monitor.finished) {
                e.doit = false;
                if (cancellable) {
                    monitor.setCancelled(true);
                }
            }
        });

        shell.pack();
        shell.open();

        taskRunner.execute(() -> {
            try {
                // The options display is NONE, so only reports made through the monitor reach the
                // window.
                work.run(ProgressDisplay.NONE, monitor);
            } catch (MissingCredentialsException e) {
                // Missing credentials are only logged; any other runtime exception is shown to the
                // user through the error reporter.
                LOG.warn(e.getMessage());
            } catch (RuntimeException e) {
                ErrorReporter.report(e, false, parent);
            } finally {
                // In finally so the window also closes after a failure; asyncExec because this
                // runs on the background thread and the shell may only be disposed on the UI
                // thread.
                display.asyncExec(monitor::finish);
            }
        });

        // Without wait the method returns right after starting the work, and the modal window is
        // driven by the application's own event loop.
        if (wait) {
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        }
    }

    /**
     * Shows the work's progress in the window; the work may call it from any thread.
     */
    private static final class WindowMonitor implements ProgressMonitor {
        private final Shell shell;
        private final Label text;
        private final ProgressBar bar;
        /**
         * Written on the UI thread by the Cancel button or close listener and read by the work
         * thread, hence volatile.
         */
        private volatile boolean cancelled;
        private volatile boolean finished;

        WindowMonitor(Shell shell, Label text, ProgressBar bar) {
            this.shell = shell;
            this.text = text;
            this.bar = bar;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public void setText(@NotNull String message) {
            onUi(() -> text.setText(message));
        }

        @Override
        public void setProgress(long done, long max) {
            // An unknown or zero maximum leaves the bar at its last value.
            if (max <= 0) {
                return;
            }
            // Scaled to per mille so that long counts fit the bar's int range.
            final int value = (int) Math.min(1000, done * 1000 / max);
            // E.g. done 450 of max 1000 gives 450; done 3 of max 2 gives 1500, clamped to 1000.
            onUi(() -> {
                bar.setMaximum(1000);
                bar.setSelection(value);
            });
        }

        void finish() {
            finished = true;
            if (!shell.isDisposed()) {
                shell.dispose();
            }
        }

        private void onUi(Runnable runnable) {
            // Checked again inside the posted task, as the shell may be disposed between posting
            // and running.
            if (shell.isDisposed()) {
                return;
            }
            shell.getDisplay().asyncExec(() -> {
                if (!shell.isDisposed()) {
                    runnable.run();
                }
            });
        }
    }
}
