/*
 * Exposes a submodule's repository path and URL through two getters.
 */
package norterex;

public interface Submodule {

    RepoPath getPath();

    String getUrl();

}
