package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A short message shown in a small borderless window over a control. It goes away on a click, on
 * hide, or - unless it is sticky - after a few seconds.
 */
public final class MessagePopup {
    private static final int AUTO_HIDE_MILLIS = 3000;

    @Nullable
    private Shell shell;
    @Nullable
    private Runnable onHide;

    /**
     * Shows the message over the control, replacing a message that is still shown.
     *
     * @param sticky whether the message stays until it is clicked or hidden
     * @param onHide runs when the message goes away
     */
    public void show(@NotNull String message, @NotNull Alignment alignment, boolean sticky, @NotNull Control control,
                     @NotNull Runnable onHide) {
        hide();
        if (control.isDisposed()) {
            return;
        }

        final Shell popup = new Shell(control.getShell(), SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL);
        popup.setLayout(new FillLayout());
        final Display display = popup.getDisplay();
        popup.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        final Label label = new Label(popup, SWT.CENTER | SWT.WRAP);
        label.setText(message);
        label.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        label.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        label.addListener(SWT.MouseDown, e -> hide());

        final Point origin = control.toDisplay(0, 0);
        final Point controlSize = control.getSize();
        final Rectangle area = new Rectangle(origin.x, origin.y, controlSize.x, controlSize.y);
        final Point size = popup.computeSize(Math.min(area.width, 400), SWT.DEFAULT);
        size.x += 16;
        size.y += 8;
        final int x = area.x + (area.width - size.x) / 2;
        final int y;
        switch (alignment) {
            case TOP_HALF:
                y = area.y + area.height / 4 - size.y / 2;
                break;
            case BOTTOM_HALF:
                y = area.y + area.height * 3 / 4 - size.y / 2;
                break;
            default:
                y = area.y + (area.height - size.y) / 2;
                break;
        }
        popup.setBounds(x, Math.max(area.y, y), size.x, size.y);

        this.shell = popup;
        this.onHide = onHide;
        popup.setVisible(true);

        if (!sticky) {
            display.timerExec(AUTO_HIDE_MILLIS, () -> {
                if (shell == popup) {
                    hide();
                }
            });
        }
    }

    public void hide() {
        final Shell popup = shell;
        final Runnable callback = onHide;
        shell = null;
        onHide = null;
        if (popup != null && !popup.isDisposed()) {
            popup.dispose();
        }
        if (callback != null) {
            callback.run();
        }
    }

    public boolean isVisible() {
        return shell != null && !shell.isDisposed() && shell.isVisible();
    }
}
