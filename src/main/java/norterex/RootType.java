package norterex;

/**
 * What kind of repository root a node is.
 */
public enum RootType {
    // A repository of its own.
    STANDARD,
    // A submodule of another repository.
    SUBMODULE
}
