package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The Git options for cleaning up a repository, kept in their own configuration node.
 */
public final class CleanupOptions implements GitOptions {
    @NotNull
    private final PreferenceStore node;

    public CleanupOptions(@NotNull PreferenceStore node) {
        this.node = node;
    }
}
