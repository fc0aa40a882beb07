package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The main window of the application, as far as other windows need it.
 */
public interface MainWindowContext {

    /** Whether the Log window is used as main window. */
    @NotNull
    Setting getMainWindowSetting();

    /**
     * A setting that can be on or off.
     */
    interface Setting {
        boolean isEnabled();
    }
}
