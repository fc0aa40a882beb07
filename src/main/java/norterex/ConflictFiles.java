/*
 * Immutable holder for the paths and revision strings of a three-way conflict plus the merge
 * target. solveConflict builds its ConflictFileSet from these values and passes the source to the
 * conflict solver factory.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class ConflictFiles {

    /**
     * Handed to createConflictSolver by solveConflict.
     */
    private final DataSource source;
    private final Path leftPath;
    private final String leftRevision;
    private final Path basePath;
    private final String baseRevision;
    private final Path rightPath;
    private final String rightRevision;
    private final Path mergedPath;
    private final boolean swapped;

    /**
     * Stores every argument as given, without checks.
     */
    public ConflictFiles(@NotNull final DataSource source,
                         @NotNull final Path leftPath,
                         @NotNull final String leftRevision,
                         @NotNull final Path basePath,
                         @NotNull final String baseRevision,
                         @NotNull final Path rightPath,
                         @NotNull final String rightRevision,
                         final Path mergedPath,
                         final boolean swapped) {
        this.source = source;
        this.leftPath = leftPath;
        this.leftRevision = leftRevision;
        this.basePath = basePath;
        this.baseRevision = baseRevision;
        this.rightPath = rightPath;
        this.rightRevision = rightRevision;
        this.mergedPath = mergedPath;
        this.swapped = swapped;
    }

    public DataSource getSource() {
        return source;
    }

    public Path getLeftPath() {
        return leftPath;
    }

    public String getLeftRevision() {
        return leftRevision;
    }

    public Path getBasePath() {
        return basePath;
    }

    public String getBaseRevision() {
        return baseRevision;
    }

    /**
     * solveConflict also uses this path for the base side it passes to the solver panel.
     */
    public Path getRightPath() {
        return rightPath;
    }

    public String getRightRevision() {
        return rightRevision;
    }

    public Path getMergedPath() {
        return mergedPath;
    }

    /** Whether the left side is Git's "theirs" and the base side "ours" (MergeSides.isSwapped()). */
    public boolean isSwapped() {
        return swapped;
    }
}
