package norterex;

/**
 * Whether renames are looked for among the changes of a scan.
 */
public enum RenameMode {
    off,
    on
}
