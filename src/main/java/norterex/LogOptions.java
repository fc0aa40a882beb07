package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Options of the log windows: the display options of the log, whether all commands may be run
 * from a log window, whether hosting providers are queried, and whether each log opens in a window
 * of its own. A change is reported to the listener, if there is one.
 */
public class LogOptions {
    @Nullable
    private final Object displayOptions;
    @Nullable
    private final Runnable changeListener;
    private boolean allowAllCommands;
    private boolean hostingIntegration = true;
    private boolean multipleLogWindows;

    public LogOptions(@Nullable Object displayOptions, boolean allowAllCommands, @Nullable Runnable changeListener) {
        this.displayOptions = displayOptions;
        this.allowAllCommands = allowAllCommands;
        this.changeListener = changeListener;
    }

    @Nullable
    public Object getDisplayOptions() {
        return displayOptions;
    }

    public boolean isAllowAllCommands() {
        return allowAllCommands;
    }

    public void setAllowAllCommands(boolean allowAllCommands) {
        this.allowAllCommands = allowAllCommands;
        changed();
    }

    public boolean isHostingIntegration() {
        return hostingIntegration;
    }

    public void setHostingIntegration(boolean hostingIntegration) {
        this.hostingIntegration = hostingIntegration;
        changed();
    }

    public boolean isMultipleLogWindows() {
        return multipleLogWindows;
    }

    public void setMultipleLogWindows(boolean multipleLogWindows) {
        this.multipleLogWindows = multipleLogWindows;
        changed();
    }

    private void changed() {
        if (changeListener != null) {
            changeListener.run();
        }
    }
}
