package norterex;

/**
 * What a push sends: a branch, a bookmark or a single revision.
 */
public enum TargetKind {
    BRANCH,
    BOOKMARK,
    REVISION
}
