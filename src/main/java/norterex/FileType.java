package norterex;

/**
 * The kind of a file system entry.
 */
public enum FileType {
    FILE,
    DIR,
    SYMLINK,
    UNKNOWN
}
