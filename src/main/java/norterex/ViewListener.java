package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the commits of a repository view registered for some roots, children before parents.
 */
public interface ViewListener {

    /**
     * @param parents the ids of the commit's parents
     * @return false to stop the delivery
     */
    boolean commitFound(@NotNull CommitId id, @NotNull CommitId[] parents);

    /**
     * Called once after the last commit, also when the delivery was stopped.
     */
    void finished();
}
