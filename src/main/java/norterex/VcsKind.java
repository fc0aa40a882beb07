package norterex;

/**
 * The version control system a repository is handled with.
 */
public enum VcsKind {
    GIT,
    SVN,
    HG
}
