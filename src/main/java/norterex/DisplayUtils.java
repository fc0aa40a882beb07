package norterex;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Access to the application's display from any thread.
 */
public final class DisplayUtils {

    /**
     * The keyboard conventions of the running platform.
     */
    public static final class Keyboard {
        private final ModifierFormat modifierFormat = ModifierFormat.forPlatform();

        @NotNull
        public ModifierFormat getModifierFormat() {
            return modifierFormat;
        }
    }

    private static final Keyboard KEYBOARD = new Keyboard();

    private DisplayUtils() {
    }

    @NotNull
    public static Keyboard getKeyboard() {
        return KEYBOARD;
    }

    /**
     * The GTK version SWT runs with, for example "3.24.20"; empty when not on GTK.
     */
    @NotNull
    public static String getGtkVersion() {
        return System.getProperty("org.eclipse.swt.internal.gtk.version", "");
    }

    @NotNull
    public static String getGtkTheme() {
        return System.getProperty("org.eclipse.swt.internal.gtk.theme", "");
    }

    public static void asyncExec(@NotNull Runnable runnable) {
        Display display = Display.getDefault();
        if (!display.isDisposed()) {
            display.asyncExec(runnable);
        }
    }

    public static void syncExec(@NotNull Runnable runnable) {
        Display display = Display.getDefault();
        if (Display.getCurrent() == display) {
            runnable.run();
        } else if (!display.isDisposed()) {
            display.syncExec(runnable);
        }
    }

    /**
     * Computes the value on the UI thread and returns it; with the display already gone the
     * fallback is returned.
     */
    public static <T> T syncCall(@NotNull Supplier<T> supplier, @Nullable T fallback) {
        Display display = Display.getDefault();
        if (Display.getCurrent() == display) {
            return supplier.get();
        }
        if (display.isDisposed()) {
            return fallback;
        }
        AtomicReference<T> result = new AtomicReference<>(fallback);
        display.syncExec(() -> result.set(supplier.get()));
        return result.get();
    }

    /**
     * Runs the event loop until the display is disposed.
     */
    public static void runEventLoop() {
        Display display = Display.getDefault();
        while (!display.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    public static void disposeDisplay() {
        Display display = Display.getDefault();
        if (display.isDisposed()) {
            return;
        }
        if (Display.getCurrent() == display) {
            display.dispose();
        } else {
            display.asyncExec(display::dispose);
        }
    }
}
