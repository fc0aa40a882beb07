/*
 * Declares a conflict solver that reports whether it is available and which file names it
 * supports, and solves the conflict of one file.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public interface ConflictSolveHandler {

    boolean isAvailable();

    boolean isSupported(String fileName);

    /**
     * The result may be null, and solving can fail with an IOException.
     */
    @Nullable
    Result solveConflict(final DataSource file,
                         final ConflictFiles conflictFiles,
                         final OperationHost host,
                         final DialogParent parent) throws IOException;
}
