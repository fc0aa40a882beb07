package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Loads the branch snapshot of a node, in the background, and hands it to the listener.
 */
public interface RepoProvider {
    void loadSnapshot(@NotNull ModelNode node, @NotNull Consumer<BranchSnapshot> listener);
}
