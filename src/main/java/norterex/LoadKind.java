package norterex;

/**
 * Why a log cache is built.
 */
public enum LoadKind {
    // The first build when a log window opens.
    INITIAL
}
