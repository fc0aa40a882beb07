package norterex;

/**
 * What a start or a forwarded request opens for a path.
 */
public enum OpenTarget {
    project,
    log,
    blame,
    deepGit
}
