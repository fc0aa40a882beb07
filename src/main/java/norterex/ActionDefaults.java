package norterex;

/**
 * Defaults of the log window's action registrar.
 */
final class ActionDefaults {

    // The log window keeps no ref group tracker.
    static final Tracker DEFAULT = null;

    private ActionDefaults() {
    }
}
