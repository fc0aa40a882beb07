package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tooltip popup for a control. When the pointer rests on the control the provider gets the
 * hover event and sets the content; the popup hides when the pointer moves, or after the delay.
 */
public final class HoverTooltip {

    @NotNull
    private final Control control;
    private final Listener hoverListener;
    private final Listener hideListener;
    private int delay = 5000;
    @Nullable
    private Listener provider;
    @Nullable
    private Point location;
    @Nullable
    private Shell popup;

    public HoverTooltip(@NotNull Control control) {
        this.control = control;
        this.hoverListener = event -> {
            if (provider == null) {
                return;
            }
            location = new Point(event.x, event.y);
            provider.handleEvent(event);
        };
        this.hideListener = event -> hide();
        control.addListener(SWT.MouseHover, hoverListener);
        control.addListener(SWT.MouseMove, hideListener);
        control.addListener(SWT.MouseExit, hideListener);
        control.addListener(SWT.Dispose, hideListener);
    }

    /** Gets the hover event and sets the content for its location. */
    public void setProvider(@Nullable Listener provider) {
        this.provider = provider;
    }

    /** How long the popup stays open, in milliseconds. */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    /** Shows the content at the last hover location; null or empty content hides the popup. */
    public void setContent(@Nullable TooltipContent content) {
        hide();
        final String text = content != null ? content.toString() : null;
        if (text == null || text.isEmpty() || location == null || control.isDisposed()) {
            return;
        }

        final Shell shell = new Shell(control.getShell(), SWT.TOOL | SWT.ON_TOP | SWT.NO_FOCUS);
        shell.setLayout(new FillLayout());
        shell.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        final Label label = new Label(shell, SWT.WRAP);
        label.setText(text);
        label.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        label.setForeground(control.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        shell.pack();
        // Below the pointer, so the popup does not cover what it describes.
        shell.setLocation(control.toDisplay(location.x, location.y + 20));
        shell.setVisible(true);
        popup = shell;

        control.getDisplay().timerExec(delay, () -> {
            if (popup == shell) {
                hide();
            }
        });
    }

    public void dispose() {
        hide();
        if (!control.isDisposed()) {
            control.removeListener(SWT.MouseHover, hoverListener);
            control.removeListener(SWT.MouseMove, hideListener);
            control.removeListener(SWT.MouseExit, hideListener);
            control.removeListener(SWT.Dispose, hideListener);
        }
        provider = null;
    }

    private void hide() {
        if (popup != null && !popup.isDisposed()) {
            popup.dispose();
        }
        popup = null;
    }
}
