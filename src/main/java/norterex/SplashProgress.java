package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Progress of the start, painted into the strip at the bottom of the splash window. It may be
 * updated from any thread; the splash closes when the progress reaches its maximum or another
 * window is shown.
 */
public final class SplashProgress implements ProgressMonitor {

    private final Shell shell;
    private final Display display;
    private final int stripHeight;
    private String text = "";
    private long done;
    private long max = 1;

    public SplashProgress(@NotNull Shell shell, int stripHeight) {
        this.shell = shell;
        this.stripHeight = stripHeight;
        shell.addListener(SWT.Paint, e -> paint(e.gc));

        // The splash gives way to the first other window that is shown.
        Display display = shell.getDisplay();
        this.display = display;
        Listener otherShellShown = e -> {
            if (e.widget instanceof Shell && e.widget != shell) {
                close();
            }
        };
        display.addFilter(SWT.Show, otherShellShown);
        shell.addDisposeListener(e -> display.removeFilter(SWT.Show, otherShellShown));
    }

    public void setText(@NotNull String text) {
        synchronized (this) {
            this.text = text;
        }
        refresh();
    }

    public void setProgress(long done, long max) {
        synchronized (this) {
            this.done = Math.max(0, Math.min(done, max));
            this.max = Math.max(1, max);
        }
        refresh();
        if (done >= max) {
            close();
        }
    }

    public void close() {
        Display display = this.display;
        if (display.isDisposed()) {
            return;
        }
        display.asyncExec(() -> {
            if (!shell.isDisposed()) {
                shell.dispose();
            }
        });
    }

    private void refresh() {
        Display display = this.display;
        if (display.isDisposed()) {
            return;
        }
        Runnable redraw = () -> {
            if (!shell.isDisposed()) {
                // The text is painted above the strip, so the whole splash is redrawn.
                shell.redraw();
                shell.update();
            }
        };
        if (Display.getCurrent() == display) {
            redraw.run();
        } else {
            display.asyncExec(redraw);
        }
    }

    private void paint(GC gc) {
        String currentText;
        long currentDone;
        long currentMax;
        synchronized (this) {
            currentText = text;
            currentDone = done;
            currentMax = max;
        }

        Rectangle area = shell.getClientArea();
        int top = area.height - stripHeight;
        gc.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
        gc.drawText(currentText, 8, top - gc.getFontMetrics().getHeight() - 4, true);

        int barWidth = (int) ((area.width - 16) * currentDone / currentMax);
        gc.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
        gc.fillRectangle(8, top + stripHeight / 4, barWidth, stripHeight / 2);
    }
}
