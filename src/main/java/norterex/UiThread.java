package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs work on the SWT UI thread and checks which thread code runs on, through ResourceManager.
 */
public final class UiThread {
    private UiThread() {
    }

    public static void invokeLater(@NotNull Runnable runnable) {
        ResourceManager.runAsync(runnable);
    }

    /**
     * Runs later on the UI thread, unless the owner (a widget or view) is disposed by then.
     */
    public static void invokeLater(@NotNull Runnable runnable, @Nullable Object owner) {
        ResourceManager.runAsync(runnable, owner);
    }

    public static void invoke(@NotNull Runnable runnable) {
        ResourceManager.runAsync(runnable);
    }

    public static void schedule(@NotNull Runnable runnable, @Nullable Object owner) {
        ResourceManager.runAsync(runnable, owner);
    }

    public static void execute(@NotNull Runnable runnable, @Nullable Object owner) {
        ResourceManager.runAsync(runnable, owner);
    }

    public static void assertUiThread() {
        ResourceManager.assertUiThread();
    }

    public static void checkThread() {
        ResourceManager.assertUiThread();
    }
}
