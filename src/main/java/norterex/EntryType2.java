package norterex;

/**
 * The kind of an entry of the Index tree.
 */
public enum EntryType2 {
    file,
    symlink,
    submodule,
    directory
}
