package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The stored user interface settings of the DeepGit investigation window.
 */
public final class DeepGitConfig {
    @NotNull
    private final Config node;

    public DeepGitConfig(@NotNull Config node) {
        this.node = node;
    }

    /** The settings node the window keeps its state in. */
    @NotNull
    public Config getNode() {
        return node;
    }
}
