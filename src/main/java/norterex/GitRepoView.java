package norterex;

/**
 * A view on a Git repository with everything it needs to run Git.
 */
public interface GitRepoView {
}
