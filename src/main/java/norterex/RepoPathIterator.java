/*
 * Specializes ProgressIterator to repository paths, passing the paths and the progress display to
 * it unchanged.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Iterates over repository paths, reporting progress.
 */
public final class RepoPathIterator extends ProgressIterator<RepoPath> {

    public RepoPathIterator(@NotNull Collection<RepoPath> paths, @NotNull ProgressDisplay options) {
        super(paths, options);
    }
}
