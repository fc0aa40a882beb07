package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where the garbage collection suggestion keeps its settings and its per-repository records.
 */
public interface GcContext {
    @NotNull
    GcPolicy getGcPolicy();

    /** The record of the repository's last completed check. */
    @NotNull
    GcRecord getRecord(@NotNull FileNode root);
}
