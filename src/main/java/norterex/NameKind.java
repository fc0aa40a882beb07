package norterex;

/**
 * What the name of a log row made from a name refers to.
 */
public enum NameKind {
    branch,
    tag,
    unknown
}
