package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tooltip popup for table cells. When the pointer rests on the table the content provider is
 * asked for the location and sets the content; the popup hides when the pointer moves, or after
 * the delay.
 */
final class CellTooltip {

    private final Table table;
    @Nullable
    private final Integer maxWidth;
    private int delay = 5000;
    private int verticalOffset;
    @Nullable
    private TooltipContentProvider contentProvider;
    @Nullable
    private Point location;
    @Nullable
    private Shell popup;

    /**
     * @param maxWidth the maximum popup width in pixels, or null for no limit
     */
    CellTooltip(@NotNull Table table, @Nullable Integer maxWidth) {
        this.table = table;
        this.maxWidth = maxWidth;

        table.addListener(SWT.MouseHover, event -> {
            if (contentProvider == null) {
                return;
            }
            location = new Point(event.x, event.y);
            contentProvider.update(location);
        });
        table.addListener(SWT.MouseMove, event -> hide());
        table.addListener(SWT.MouseExit, event -> hide());
        table.addListener(SWT.Dispose, event -> hide());
    }

    /**
     * How long the popup stays open, in milliseconds.
     */
    void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * The distance of the popup below the pointer, in pixels.
     */
    void setVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    void setContentProvider(@NotNull TooltipContentProvider contentProvider) {
        this.contentProvider = contentProvider;
    }

    /**
     * Shows the content at the last hover location; null hides the popup.
     */
    void setContent(@Nullable TooltipContent content) {
        hide();
        final String text = content != null ? content.toString() : null;
        if (text == null || text.isEmpty() || location == null || table.isDisposed()) {
            return;
        }

        final Shell shell = new Shell(table.getShell(), SWT.TOOL | SWT.ON_TOP | SWT.NO_FOCUS);
        shell.setLayout(new FillLayout());
        shell.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        final Label label = new Label(shell, SWT.WRAP);
        label.setText(text);
        label.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        label.setForeground(table.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));

        final Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        if (maxWidth != null && size.x > maxWidth) {
            shell.setSize(shell.computeSize(maxWidth, SWT.DEFAULT));
        } else {
            shell.setSize(size);
        }
        shell.setLocation(table.toDisplay(location.x, location.y + verticalOffset));
        shell.setVisible(true);
        popup = shell;

        table.getDisplay().timerExec(delay, () -> {
            if (popup == shell) {
                hide();
            }
        });
    }

    private void hide() {
        if (popup != null && !popup.isDisposed()) {
            popup.dispose();
        }
        popup = null;
    }
}
