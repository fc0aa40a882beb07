package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers around SWT controls, shells, monitors and the clipboard.
 */
public final class Composites {

    private static final int SCROLL_ANIMATION_MS = 150;

    private Composites() {
    }

    // ---- measures ----------------------------------------------------------------------------

    /**
     * The average character width of the control's font in pixels.
     */
    public static int getCharWidth(@NotNull Control control) {
        final GC gc = new GC(control);
        try {
            return Math.max(1, (int) Math.round(gc.getFontMetrics().getAverageCharacterWidth()));
        } finally {
            gc.dispose();
        }
    }

    public static int charWidth(@NotNull Control control) {
        return getCharWidth(control);
    }

    public static int widthOf(@NotNull Control control) {
        return getCharWidth(control);
    }

    /**
     * The line height of the control's font in pixels.
     */
    public static int getFontHeight(@NotNull Control control) {
        final GC gc = new GC(control);
        try {
            return gc.getFontMetrics().getHeight();
        } finally {
            gc.dispose();
        }
    }

    /**
     * The zoom of the control's monitor as a whole factor, at least 1 (2 for 200 %).
     */
    public static int getScaleFactor(@NotNull Control control) {
        final Monitor monitor = control.isDisposed() ? null : control.getMonitor();
        return monitor != null ? Math.max(1, Math.round(monitor.getZoom() / 100f)) : Scaling.instance().factor();
    }

    public static int getScale(@NotNull Control control) {
        return getScaleFactor(control);
    }

    public static int scaleFactor(@NotNull Control control) {
        return getScaleFactor(control);
    }

    public static int findRoot(@NotNull Control control) {
        return getScaleFactor(control);
    }

    public static int wrap(@NotNull Control control) {
        return getScaleFactor(control);
    }

    public static int getBorderWidth(@NotNull Control control) {
        return control.getBorderWidth();
    }

    /**
     * How long an animated scroll takes, in milliseconds.
     */
    public static int getDuration(@NotNull Display display) {
        return SCROLL_ANIMATION_MS;
    }

    public static int getHorizontalOffset(@NotNull StyledText text) {
        return text.getHorizontalPixel();
    }

    // ---- events ------------------------------------------------------------------------------

    /**
     * A press of the first mouse button; on macOS Ctrl+click counts as the secondary button.
     */
    public static boolean isPrimaryButton(@NotNull Event event) {
        if (event.button != 1) {
            return false;
        }
        return !UiPlatform.isMac() || (event.stateMask & SWT.CTRL) == 0;
    }

    /**
     * Keeps table rows at least as high as a line of the font plus a small padding.
     */
    public static void adjustMeasureItem(@NotNull Event event) {
        if (event.gc == null) {
            return;
        }
        final int minHeight = event.gc.getFontMetrics().getHeight() + 4;
        event.height = Math.max(event.height, minHeight);
    }

    /**
     * Widens a measure, erase or paint event of a table cell up to the right edge of the client
     * area.
     */
    public static void extendToFullWidth(@NotNull Event event) {
        if (!(event.widget instanceof Scrollable)) {
            return;
        }
        final Rectangle area = ((Scrollable) event.widget).getClientArea();
        event.width = Math.max(event.width, area.x + area.width - event.x);
    }

    // ---- controls ----------------------------------------------------------------------------

    /**
     * The control itself and, if recursive, all controls below it.
     */
    @NotNull
    public static List<Control> collectControls(@NotNull Control control, boolean recursive) {
        final List<Control> result = new ArrayList<>();
        result.add(control);
        if (recursive && control instanceof Composite) {
            result.addAll(findChildren((Composite) control, true));
        }
        return result;
    }

    /**
     * The children of the composite and, if recursive, their children as well.
     */
    @NotNull
    public static List<Control> findChildren(@NotNull Composite composite, boolean recursive) {
        final List<Control> result = new ArrayList<>();
        for (Control child : composite.getChildren()) {
            result.add(child);
            if (recursive && child instanceof Composite) {
                result.addAll(findChildren((Composite) child, true));
            }
        }
        return result;
    }

    /**
     * Lays out the composite and all its descendants again.
     */
    public static void refresh(@NotNull Composite composite) {
        if (!composite.isDisposed()) {
            composite.layout(true, true);
        }
    }

    // ---- shells and monitors -----------------------------------------------------------------

    public static void bringToFront(@NotNull Shell shell) {
        if (shell.isDisposed()) {
            return;
        }
        if (shell.getMinimized()) {
            shell.setMinimized(false);
        }
        shell.forceActive();
    }

    /**
     * The outermost shell of the given one, or null for none.
     */
    @Nullable
    public static Shell getTopLevelShell(@Nullable Shell shell) {
        Shell result = shell;
        while (result != null && result.getParent() instanceof Shell) {
            result = (Shell) result.getParent();
        }
        return result;
    }

    @NotNull
    public static Rectangle getClientArea(@NotNull Monitor monitor) {
        return monitor.getClientArea();
    }

    /**
     * The client area of the monitor the shell is on.
     */
    @NotNull
    public static Rectangle getMonitorInfo(@NotNull Shell shell) {
        final Monitor monitor = shell.getMonitor();
        return monitor != null ? monitor.getClientArea() : shell.getDisplay().getClientArea();
    }

    /**
     * The client area of the monitor containing the point, else of the primary monitor.
     */
    @NotNull
    public static Rectangle getMonitorClientArea(@NotNull Point point, @NotNull Display display) {
        for (Monitor monitor : display.getMonitors()) {
            if (monitor.getBounds().contains(point)) {
                return monitor.getClientArea();
            }
        }
        final Monitor primary = display.getPrimaryMonitor();
        return primary != null ? primary.getClientArea() : display.getClientArea();
    }

    /**
     * The bounds moved, and shrunk if needed, into the monitor containing their origin.
     */
    @NotNull
    public static Rectangle fitIntoDisplay(@NotNull Rectangle bounds, @NotNull Display display) {
        final Rectangle area = getMonitorClientArea(new Point(bounds.x, bounds.y), display);
        final int width = Math.min(bounds.width, area.width);
        final int height = Math.min(bounds.height, area.height);
        final int x = Math.max(area.x, Math.min(bounds.x, area.x + area.width - width));
        final int y = Math.max(area.y, Math.min(bounds.y, area.y + area.height - height));
        return new Rectangle(x, y, width, height);
    }

    public static boolean isDarkTheme(@NotNull Display display) {
        return Display.isSystemDarkTheme();
    }

    // ---- selection colors --------------------------------------------------------------------

    @NotNull
    public static String selectionBackgroundKey(boolean focused) {
        return focused ? "selection.background.focused" : "selection.background.unfocused";
    }

    @NotNull
    public static String selectionForegroundKey(boolean focused) {
        return focused ? "selection.foreground.focused" : "selection.foreground.unfocused";
    }

    /**
     * The system's list selection color; without focus it is faded halfway to the list
     * background.
     */
    @NotNull
    public static ColorSetting selectionBackground(@NotNull Display display, boolean focused) {
        final Color selection = display.getSystemColor(SWT.COLOR_LIST_SELECTION);
        if (focused) {
            return new ColorSetting(selection.getRed(), selection.getGreen(), selection.getBlue());
        }
        return ColorSetting.blendColors(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND), selection, 0.5D);
    }

    // ---- clipboard ---------------------------------------------------------------------------

    /**
     * Puts the text on the clipboard; null or empty text leaves it unchanged.
     */
    public static void copyToClipboard(@Nullable String text, @NotNull Display display) {
        if (text == null || text.isEmpty()) {
            return;
        }
        final Clipboard clipboard = new Clipboard(display);
        try {
            clipboard.setContents(new Object[]{text}, new Transfer[]{TextTransfer.getInstance()});
        } finally {
            clipboard.dispose();
        }
    }

    public static void copyText(@Nullable String text, @NotNull Display display) {
        copyToClipboard(text, display);
    }

    public static void updateText(@Nullable String text, @NotNull Display display) {
        copyToClipboard(text, display);
    }

    // ---- programs ---------------------------------------------------------------------------

    /**
     * Opens the address in the program the system has for it (for a web address the browser);
     * when none can be started, the address is shown so the user can open it.
     */
    public static void openEditor(@NotNull String url, @Nullable DialogParent parent) {
        if (Browser.open(url)) {
            return;
        }
        Dialogs.showError("sgOpenUrlFailed", "Open", "Could not open " + url + ".",
                          "Please open the following URL yourself: " + url, false, parent);
    }
}
