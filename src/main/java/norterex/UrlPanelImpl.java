/*
 * Builds a status label and a hidden progress bar, then runs a URL check on a daemon thread and
 * relays its text and progress reports to the UI thread with asyncExec. When the operation ends,
 * the bar is hidden again and its result, if any, runs against the wizard's dialog parent.
 * createControl must come before start for the widgets to show anything.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows what the operation started for the page's URL reports, and hands its result to the
 * wizard once it finished.
 */
public final class UrlPanelImpl implements UrlPanel {

    private final boolean showProgressBar;
    @NotNull
    private final PageBase page;
    @NotNull
    private final WizardBase wizard;
    @Nullable
    private Label statusLabel;
    @Nullable
    private ProgressBar progressBar;

    /**
     * @param showProgressBar whether a progress bar is shown below the status text
     */
    public UrlPanelImpl(boolean showProgressBar, @NotNull PageBase page, @NotNull WizardBase wizard, @Nullable BackgroundContext repositoryHolder) {
        this.showProgressBar = showProgressBar;
        this.page = page;
        this.wizard = wizard;
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        final Composite panel = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        statusLabel = new Label(panel, SWT.WRAP);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        // Without showProgressBar the bar is indeterminate and only shows activity; otherwise
        // showProgress drives it.
        progressBar = new ProgressBar(panel, showProgressBar ? SWT.HORIZONTAL : SWT.HORIZONTAL | SWT.INDETERMINATE);
        progressBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        progressBar.setVisible(false);
        return panel;
    }

    @Override
    public void start(@NotNull Job operation) {
        // Captured on the calling thread, so start must run on the UI thread, where getCurrent is
        // not null.
        final Display display = Display.getCurrent();
        if (progressBar != null) {
            progressBar.setVisible(true);
        }
        final ProgressDisplay reporter = new ProgressDisplay() {
            @Override
            public void setText(@Nullable String text) {
                display.asyncExec(() -> showStatus(text));
            }

            @Override
            public void setProgress(long value, long maxValue) {
                display.asyncExec(() -> showProgress(value, maxValue));
            }
        };
        final Thread thread = new Thread(() -> {
            Result result = null;
            try {
                result = operation.run(reporter, ProgressMonitor.NONE);
            } catch (MissingCredentialsException e) {
                final String message = e.getMessage();
                display.asyncExec(() -> showStatus(message));
            }
            final Result finished = result;
            display.asyncExec(() -> {
                // The page may be closed while the thread ran, so disposed widgets are skipped
                // here and in the show methods.
                if (progressBar != null && !progressBar.isDisposed()) {
                    progressBar.setVisible(false);
                }
                if (finished != null) {
                    finished.runInEdt(wizard.getDialogParent());
                }
            });
        }, "url-check " + page.getClass().getSimpleName());
        // A daemon thread, so a check still running does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void showStatus(@Nullable String text) {
        if (statusLabel != null && !statusLabel.isDisposed()) {
            statusLabel.setText(text != null ? text : "");
            // Relayout, because the wrapped text can change the label's height.
            statusLabel.getParent().layout(true);
        }
    }

    private void showProgress(long value, long maxValue) {
        // A maxValue of zero or less is ignored; larger values are clamped before the int casts,
        // so a maxValue of 5,000,000,000 becomes 2,147,483,647.
        if (progressBar != null && !progressBar.isDisposed() && maxValue > 0) {
            progressBar.setMaximum((int) Math.min(Integer.MAX_VALUE, maxValue));
            progressBar.setSelection((int) Math.min(Integer.MAX_VALUE, value));
        }
    }
}
