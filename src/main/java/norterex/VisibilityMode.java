package norterex;

/**
 * Which kind of entries a part of the working tree status stands for, and so which view option
 * decides whether it is shown.
 */
public enum VisibilityMode {
    /** Always shown. */
    ALL,
    UNTRACKED,
    IGNORED,
    SKIPPED
}
