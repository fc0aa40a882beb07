package norterex;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

/**
 * Told about the progress and the result of a line graph walk.
 */
public interface LineGraphListener {

    /**
     * The walk finished.
     *
     * @param nodeById the revision nodes by commit id
     */
    void onResult(@NotNull LineGraph graph, @NotNull LineGraphStats stats, int revisionCount, int lineCount, @NotNull Map nodeById);

    void setStatus(@NotNull String status);
}
