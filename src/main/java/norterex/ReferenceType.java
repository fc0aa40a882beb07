package norterex;

/**
 * The kind of a named reference of a repository.
 */
public enum ReferenceType {
    BRANCH,
    BOOKMARK,
    TAG
}
