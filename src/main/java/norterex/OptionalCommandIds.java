package norterex;

/**
 * The window commands that a repository manager adds to its repository window: Full Screen (only
 * where the platform supports it), Maximize and Minimize. They are the keys of {@link AppWindow},
 * so the window menu built from those keys runs them.
 */
public final class OptionalCommandIds {

    public static final boolean ENABLED = AppWindow.fullScreenSupported;

    public static final Action EXTRA_ONE = AppWindow.fullScreenCommand;
    public static final Action EXTRA_TWO = AppWindow.maximizeCommand;
    public static final Action EXTRA_THREE = AppWindow.minimizeCommand;

    private OptionalCommandIds() {
    }
}
