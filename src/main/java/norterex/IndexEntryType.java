package norterex;

/**
 * The kind of an entry of the Index tree.
 */
public enum IndexEntryType {
    file,
    symlink,
    submodule,
    directory
}
