package norterex;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Platform checks of the user interface: the operating system, the windowing toolkit and what the
 * platform provides by itself (the application menu of macOS).
 */
public final class UiPlatform {

    private UiPlatform() {
    }

    @NotNull
    public static OperatingSystem current() {
        return OperatingSystem.CURRENT;
    }

    public static boolean isWindows() {
        return Platform.isWindows();
    }

    public static boolean isMac() {
        return Platform.isMac();
    }

    public static boolean isMacOS() {
        return isMac();
    }

    public static boolean isMacOs() {
        return isMac();
    }

    public static boolean isLinux() {
        return Platform.isLinux();
    }

    /**
     * Every system but Windows.
     */
    public static boolean isUnix() {
        return !isWindows();
    }

    public static boolean isGtk() {
        return "gtk".equals(SWT.getPlatform());
    }

    /**
     * Whether the platform's own application menu holds About, Preferences, Exit and the license
     * entries, so the application leaves them out of its menus and action tables.
     */
    public static boolean isRestricted() {
        return isMac();
    }

    /**
     * Whether the platform has a native application menu bar with its own Quit entry.
     */
    public static boolean hasNativeMenu() {
        return isMac();
    }

    /**
     * Whether the platform treats a menu titled "Help" specially (macOS adds a search field), so
     * the menu gets a title that only looks the same.
     */
    public static boolean isLocalized() {
        return isMac();
    }

    /**
     * Whether reading a directory also yields the modification times of its files (Windows),
     * instead of needing one query per file.
     */
    public static boolean hasFastTimestamps() {
        return isWindows();
    }

    /**
     * Background scanning of working trees is too costly where every file's time stamp needs a
     * query of its own.
     */
    public static boolean isBackgroundScanDiscouraged() {
        return !hasFastTimestamps();
    }

    public static boolean isHighContrast() {
        final Display display = Display.getCurrent();
        return display != null && display.getHighContrast();
    }

    /**
     * Dialog pages use tighter spacing on macOS, where controls carry more padding of their own.
     */
    public static boolean useCompactLayout() {
        return isMac();
    }

    /**
     * The name of the desktop or window manager on Linux, e.g. "i3", or null if unknown.
     */
    @Nullable
    public static String getWindowManager() {
        String name = System.getenv("XDG_CURRENT_DESKTOP");
        if (name == null || name.isEmpty()) {
            name = System.getenv("DESKTOP_SESSION");
        }
        return name == null || name.isEmpty() ? null : name.toLowerCase(Locale.ROOT);
    }
}
