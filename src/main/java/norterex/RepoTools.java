package norterex;

/**
 * The tools (external programs) of a repository.
 */
public interface RepoTools {
}
