package norterex;

/**
 * Whether submodules are fetched while being updated: never, when the registered commit is
 * missing, or always.
 */
public enum FetchMode {
    off,
    on,
    always
}
