package norterex;

/**
 * Debugging switches, read once from the settings.
 */
public final class DebugFlags {
    /** The application runs for debugging, e.g. from a development environment. */
    public static final boolean DEBUGGING = Settings.getBoolean("debug", false);

    /** Progress updates are logged. */
    public static final boolean progress = Settings.getBoolean("debug.progress", false);

    private DebugFlags() {
    }
}
