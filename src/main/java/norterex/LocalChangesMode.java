package norterex;

/**
 * Which local changes are shown.
 */
public enum LocalChangesMode {
    CONFLICTS,
    UNSTAGED,
    STAGED
}
