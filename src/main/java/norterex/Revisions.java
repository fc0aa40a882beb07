package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Turns revision ids printed by Mercurial into commit ids.
 */
public final class Revisions {
    private Revisions() {
    }

    /**
     * Parses a full node id; anything else is rejected with a NumberFormatException.
     */
    @NotNull
    public static CommitId parse(@NotNull String node) {
        if (!ShaUtils.isSha(node)) {
            throw new NumberFormatException("Invalid revision '" + node + "'");
        }
        return ShaUtils.parseSha(node);
    }
}
