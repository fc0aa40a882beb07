package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How conflicts of files of one kind are solved: by the built-in conflict solver or by an
 * external tool.
 */
public interface ConflictSolverChecker {

    boolean isExternal();

    /**
     * Starts the external solver on the files; false when it reports a failure.
     */
    boolean invoke(@NotNull ConflictFileSet files, @Nullable String encoding, @NotNull String title, @NotNull DialogParent parent);
}
