package norterex;

/**
 * What the application does at start: whether it opens the log window rather than the
 * repositories window.
 */
public interface StartupSettings {

    boolean isPreferLogWindow();

    void setPreferLogWindow(boolean value);
}
