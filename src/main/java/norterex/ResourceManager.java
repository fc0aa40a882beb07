package norterex;

import java.util.Locale;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The application's shared UI resources (fonts, colors, images, cursors) and the helpers that run
 * code on the UI thread or check which thread runs.
 * <p>
 * An owner passed with a runnable may be a widget, a {@link ViewBase} or a display: the runnable
 * runs on the owner's display and is skipped when the owner has been disposed by then.
 */
public final class ResourceManager {

    private static final Log log = LogFactory.get("norterex.ui");

    private static ResourceManager instance;

    private final Display display;
    private final Font defaultFont;
    private final Font smallFont;
    private final Font headerFont;
    private final Font monospaceFont;

    private ResourceManager(@NotNull Display display) {
        this.display = display;
        this.defaultFont = display.getSystemFont();
        FontData[] data = defaultFont.getFontData();
        this.smallFont = new Font(display, derive(data, null, -1, SWT.NORMAL));
        this.headerFont = new Font(display, derive(data, null, 2, SWT.BOLD));
        this.monospaceFont = new Font(display, derive(data, "Monospace", 0, SWT.NORMAL));
        display.disposeExec(this::disposeFonts);
    }

    // ---- the shared instance ----------------------------------------------------------------

    /**
     * The resources of the default display, created on first use, on the UI thread; the lock is not
     * held while waiting for that thread, which may ask for the instance meanwhile.
     */
    @NotNull
    public static ResourceManager getInstance() {
        synchronized (ResourceManager.class) {
            if (instance != null && !instance.display.isDisposed()) {
                return instance;
            }
        }
        Display display = Display.getDefault();
        return DisplayUtils.syncCall(() -> {
            synchronized (ResourceManager.class) {
                if (instance == null || instance.display.isDisposed()) {
                    instance = new ResourceManager(display);
                }
                return instance;
            }
        }, null);
    }

    @NotNull
    public static ResourceManager instance() {
        return getInstance();
    }

    /**
     * Sets up the resources before model code runs; where no display runs yet and none is created
     * on this thread (e.g. the log model built without a window), there is nothing to set up.
     */
    public static void ensureInitialized() {
        synchronized (ResourceManager.class) {
            if (instance == null && Display.getCurrent() == null) {
                return;
            }
        }
        getInstance();
    }

    public static void ensureLoaded() {
        getInstance();
    }

    public static void init() {
        getInstance();
    }

    @NotNull
    public static ResourceManager getFonts() {
        return getInstance();
    }

    @NotNull
    public static ResourceManager getDefaults() {
        return getInstance();
    }

    @NotNull
    public static ResourceManager getDefault() {
        return getInstance();
    }

    @NotNull
    public static ResourceManager getStyles() {
        return getInstance();
    }

    @NotNull
    public static ResourceManager getTheme() {
        return getInstance();
    }

    @NotNull
    public static ResourceManager getDefaultTheme() {
        return getInstance();
    }

    @NotNull
    public static ResourceManager getLabels() {
        return getInstance();
    }

    @NotNull
    public static ResourceManager getBundle() {
        return getInstance();
    }

    @NotNull
    public static ResourceManager getImages() {
        return getInstance();
    }

    @NotNull
    public static ResourceManager getIcons() {
        return getInstance();
    }

    @NotNull
    public static ResourceManager getResources() {
        return getInstance();
    }

    @NotNull
    public static ResourceManager getImageLoader() {
        return getInstance();
    }

    /**
     * Disposes the display and with it all resources, e.g. before the process exits.
     */
    public static void dispose() {
        DisplayUtils.disposeDisplay();
    }

    public static void releaseResources() {
        dispose();
    }

    // ---- fonts ------------------------------------------------------------------------------

    @NotNull
    public Font getFont() {
        return defaultFont;
    }

    @NotNull
    public Font getDefaultFont() {
        return defaultFont;
    }

    @NotNull
    public Font getFieldFont() {
        return defaultFont;
    }

    @NotNull
    public Font getLabelStyle() {
        return defaultFont;
    }

    @NotNull
    public Font getFirstLabel() {
        return defaultFont;
    }

    /**
     * The smaller font of hints and descriptions.
     */
    @NotNull
    public Font getSmallFont() {
        return smallFont;
    }

    @NotNull
    public Font getDescriptionFont() {
        return smallFont;
    }

    @NotNull
    public Font getSecondLabel() {
        return smallFont;
    }

    @NotNull
    public Font getText() {
        return smallFont;
    }

    @NotNull
    public Font getHeaderFont() {
        return headerFont;
    }

    @NotNull
    public Font getTextFont() {
        return monospaceFont;
    }

    @NotNull
    public Font monospaceFont() {
        return monospaceFont;
    }

    // ---- colors, images, cursors, locale ----------------------------------------------------

    @NotNull
    public Color getHintColor() {
        return display.getSystemColor(SWT.COLOR_DARK_GRAY);
    }

    @NotNull
    public Color getDefaultColor() {
        return display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
    }

    /**
     * The image of a class path resource, loaded once.
     */
    @NotNull
    public Image getImage(@NotNull String resourcePath) {
        return ImageCache.get(resourcePath);
    }

    @NotNull
    public Image load(@NotNull String resourcePath) {
        return getImage(resourcePath);
    }

    @NotNull
    public Image getInfoIcon() {
        return display.getSystemImage(SWT.ICON_INFORMATION);
    }

    @NotNull
    public Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * The display's active window as a dialog parent; its shell is null while no window is active.
     */
    @NotNull
    public DialogParent getActiveWindow() {
        return display::getActiveShell;
    }

    @NotNull
    public static Cursor getCursor(int style) {
        return getInstance().display.getSystemCursor(style);
    }

    @NotNull
    public static Cursor getSystemCursor(int style) {
        return getCursor(style);
    }

    /**
     * Creates the application's display under the application name; with a handle hint the
     * display tracks the resources it allocates, so their handles can be logged.
     */
    @NotNull
    public static Display createDisplay(@NotNull String appName, @Nullable String fileHandleHint) {
        Display.setAppName(appName);
        final DeviceData data = new DeviceData();
        data.tracking = fileHandleHint != null;
        return new Display(data);
    }

    @NotNull
    public static String getGtkVersion() {
        return DisplayUtils.getGtkVersion();
    }

    /**
     * Signals with a beep that there is nothing more, e.g. no further change to navigate to.
     */
    public static void notifyDone() {
        runAsync(() -> Display.getCurrent().beep());
    }

    /** What the application's frames are built with. */
    @NotNull
    public static FrameManager getFrameManager() {
        return FrameManager.INSTANCE;
    }

    // ---- threads ----------------------------------------------------------------------------

    public static boolean isUiThread() {
        return Display.getCurrent() != null;
    }

    public static boolean isSwtThread() {
        return isUiThread();
    }

    /**
     * Logs, with the caller's stack, when not called on the UI thread.
     */
    public static void assertUiThread() {
        if (!isUiThread()) {
            log.warn("Expected to run on the UI thread, but runs on " + Thread.currentThread().getName(), new IllegalStateException());
        }
    }

    public static void assertDisplayThread() {
        assertUiThread();
    }

    public static void assertEventThread() {
        assertUiThread();
    }

    public static void assertOnUiThread() {
        assertUiThread();
    }

    public static void assertDispatchThread() {
        assertUiThread();
    }

    public static void checkThread() {
        assertUiThread();
    }

    public static void checkUiThread() {
        assertUiThread();
    }

    public static void checkSwtThread() {
        assertUiThread();
    }

    /**
     * Logs, with the caller's stack, when called on the UI thread.
     */
    public static void assertBackgroundThread() {
        if (isUiThread()) {
            log.warn("Expected to run in the background, but runs on the UI thread", new IllegalStateException());
        }
    }

    public static void assertNotUiThread() {
        assertBackgroundThread();
    }

    public static void checkBackgroundThread() {
        assertBackgroundThread();
    }

    // ---- running on the UI thread, later --------------------------------------------------------

    public static void runAsync(@NotNull Runnable runnable) {
        DisplayUtils.asyncExec(runnable);
    }

    public static void runAsync(@NotNull Runnable runnable, @Nullable Object owner) {
        Display display = displayOf(owner);
        if (display.isDisposed()) {
            return;
        }
        display.asyncExec(() -> {
            if (!isDisposed(owner)) {
                runnable.run();
            }
        });
    }

    public static void asyncExec(@NotNull Runnable runnable) {
        runAsync(runnable);
    }

    public static void asyncExec(@NotNull Runnable runnable, @Nullable Object owner) {
        runAsync(runnable, owner);
    }

    public static void invokeLater(@NotNull Runnable runnable) {
        runAsync(runnable);
    }

    public static void invokeLater(@NotNull Runnable runnable, @Nullable Object owner) {
        runAsync(runnable, owner);
    }

    public static void runLater(@NotNull Runnable runnable) {
        runAsync(runnable);
    }

    public static void runLater(@NotNull Runnable runnable, @Nullable Object owner) {
        runAsync(runnable, owner);
    }

    public static void runLaterFor(@NotNull Runnable runnable, @Nullable Object owner) {
        runAsync(runnable, owner);
    }

    public static void runAsyncFor(@NotNull Runnable runnable, @Nullable Object owner) {
        runAsync(runnable, owner);
    }

    public static void runFor(@NotNull Runnable runnable, @Nullable Object owner) {
        runAsync(runnable, owner);
    }

    /** Runs later on the UI thread, unless the owner (a window...) is closed by then. */
    public static void runInUiWhileOpen(@NotNull Runnable runnable, @Nullable Object owner) {
        runAsync(runnable, owner);
    }

    /**
     * Tells the listener of every window activation, deactivation, minimizing and restoring on the
     * default display; must run on the UI thread.
     */
    public static void register(@NotNull Listener listener) {
        Display display = Display.getDefault();
        for (int type : new int[] {SWT.Activate, SWT.Deactivate, SWT.Iconify, SWT.Deiconify}) {
            display.addFilter(type, listener);
        }
    }

    public static void runOnUiAsync(@NotNull Runnable runnable) {
        runAsync(runnable);
    }

    public static void runOnDisplay(@NotNull Runnable runnable, @Nullable Object owner) {
        runAsync(runnable, owner);
    }

    public static void runInDisplay(@NotNull Runnable runnable, @Nullable Object owner) {
        runAsync(runnable, owner);
    }

    public static void runOnUi(@NotNull Runnable runnable, @Nullable Object owner) {
        runAsync(runnable, owner);
    }

    public static void runOnUiThread(@NotNull Runnable runnable) {
        runAsync(runnable);
    }

    public static void runInUi(@NotNull Runnable runnable) {
        runAsync(runnable);
    }

    /**
     * Queues work whose result is reported back on the UI thread.
     */
    public static void submit(@NotNull Runnable runnable) {
        runAsync(runnable);
    }

    public static void submitFor(@NotNull Runnable runnable, @Nullable Object owner) {
        runAsync(runnable, owner);
    }

    // ---- running on an executor -------------------------------------------------------------

    /**
     * Hands the runnable to the executor, which runs it on its own thread.
     */
    public static void execute(@NotNull Runnable runnable, @NotNull BackgroundContext executor) {
        executor.execute(runnable);
    }

    // ---- running on the UI thread, waiting for it -------------------------------------------

    /**
     * Runs on the UI thread and returns when done; on the UI thread itself it runs at once.
     */
    public static void run(@NotNull Runnable runnable) {
        DisplayUtils.syncExec(runnable);
    }

    public static void run(@NotNull Runnable runnable, @Nullable Object owner) {
        Display display = displayOf(owner);
        Runnable guarded = () -> {
            if (!isDisposed(owner)) {
                runnable.run();
            }
        };
        if (Display.getCurrent() == display) {
            guarded.run();
        } else if (!display.isDisposed()) {
            display.syncExec(guarded);
        }
    }

    public static void syncExec(@NotNull Runnable runnable) {
        run(runnable);
    }

    public static void runSyncFor(@NotNull Runnable runnable, @Nullable Object owner) {
        run(runnable, owner);
    }

    /** Runs on the UI thread and waits for it, unless the owner is disposed by then. */
    public static void syncExec(@NotNull Runnable runnable, @Nullable Object owner) {
        run(runnable, owner);
    }

    /**
     * Runs on the UI thread and logs instead of throwing when the runnable fails, so a failure
     * there cannot hide an exception the caller is already handling.
     */
    public static void runSafely(@NotNull Runnable runnable, @Nullable Object owner) {
        run(() -> {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                log.error(e.getMessage() != null ? e.getMessage() : e.toString(), e);
            }
        }, owner);
    }

    /**
     * Computes a value on the UI thread and returns it; null when the display is gone.
     */
    @Nullable
    public static <T> T call(@NotNull Supplier<T> supplier) {
        return DisplayUtils.syncCall(supplier, null);
    }

    @Nullable
    public static <T> T call(@NotNull Supplier<T> supplier, @Nullable Object owner) {
        Display display = displayOf(owner);
        if (Display.getCurrent() == display) {
            return isDisposed(owner) ? null : supplier.get();
        }
        if (display.isDisposed()) {
            return null;
        }
        Object[] result = new Object[1];
        display.syncExec(() -> {
            if (!isDisposed(owner)) {
                result[0] = supplier.get();
            }
        });
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    @Nullable
    public static <T> T syncCall(@NotNull Supplier<T> supplier) {
        return call(supplier);
    }

    @Nullable
    public static <T> T callInUi(@NotNull Supplier<T> supplier, @Nullable T fallback) {
        return DisplayUtils.syncCall(supplier, fallback);
    }

    // ---- helpers ----------------------------------------------------------------------------

    @NotNull
    private static Display displayOf(@Nullable Object owner) {
        if (owner instanceof Display) {
            return (Display) owner;
        }
        if (owner instanceof Widget && !((Widget) owner).isDisposed()) {
            return ((Widget) owner).getDisplay();
        }
        return Display.getDefault();
    }

    private static boolean isDisposed(@Nullable Object owner) {
        if (owner instanceof Widget) {
            return ((Widget) owner).isDisposed();
        }
        if (owner instanceof ViewBase) {
            return ((ViewBase) owner).isDisposed();
        }
        if (owner instanceof Display) {
            return ((Display) owner).isDisposed();
        }
        return false;
    }

    @NotNull
    private static FontData[] derive(@NotNull FontData[] data, @Nullable String name, int heightDelta, int style) {
        FontData[] derived = new FontData[data.length];
        for (int i = 0; i < data.length; i++) {
            derived[i] = new FontData(name != null ? name : data[i].getName(), Math.max(1, data[i].getHeight() + heightDelta), data[i].getStyle() | style);
        }
        return derived;
    }

    private void disposeFonts() {
        smallFont.dispose();
        headerFont.dispose();
        monospaceFont.dispose();
    }
}
