package norterex;

/**
 * Where a log window reports the state of its loading scopes: nowhere.
 */
final class ScopeHandles {

    static final StatLogger NONE = StatLogger.NONE;

    private ScopeHandles() {
    }
}
