package norterex;

/**
 * Kind of a log row's commit.
 */
public enum CommitType {
    unknown,
    normal,
    merge
}
