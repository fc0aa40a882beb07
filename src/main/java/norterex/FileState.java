package norterex;

/**
 * The change state of a file in a commit or in the working tree.
 */
public enum FileState {
    Clean,
    Modified,
    Added,
    Removed,
    Renamed,
    Copied
}
