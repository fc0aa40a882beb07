package norterex;

/**
 * A file or directory of a repository that an action works on.
 */
public interface RepoNode extends DataSource {
}
