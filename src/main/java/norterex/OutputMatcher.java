package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Recognizes the known error lines of a command's output.
 */
public interface OutputMatcher {

    /** Put before each matched key, e.g. "push" for "push.rejected". */
    @NotNull
    String getPrefix();

    /**
     * The key of the line and whether the user can resolve the problem, or null for an unknown
     * line.
     */
    @Nullable
    ControlPair match(@NotNull String line);
}
