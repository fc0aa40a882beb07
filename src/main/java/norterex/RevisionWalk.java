package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The commit cache of a repository, brought up to date before a graph build.
 */
public interface RevisionWalk {

    /**
     * @param refsChanged whether the refs changed since the last update
     */
    void applyTo(@NotNull GitRepository repository, boolean refsChanged) throws GitException2;
}
