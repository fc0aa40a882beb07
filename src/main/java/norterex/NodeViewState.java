/*
 * Tracks what a node viewer shows for one node and keeps late loads from reaching it once another
 * node is shown. create first clears the previous state's active flag, builds the new state, shows
 * the stored snapshot and then asks the provider for a fresh one. The load callback holds the new
 * state and forwards its result to the change listener only while that state is still active. The
 * active flag is the only mutable field.
 */
package norterex;

import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a node viewer shows for one node: the stored snapshot at once, then the one the provider
 * loads. Creating the state for another node ends the previous state, so late results of the
 * previous node are dropped.
 */
final class NodeViewState {
    private final ModelNode node;
    private final SessionStore session;
    private final Selection selection;
    private final RefStatusSnapshot info;
    private final Set excluded;
    private final Map values;
    private final Set paths;
    private final boolean forced;
    /**
     * Volatile so that the write made in create is seen by the load callback, whatever thread it
     * runs on.
     */
    private volatile boolean active = true;

    private NodeViewState(@NotNull ModelNode node, @NotNull SessionStore session, @NotNull Selection selection, @Nullable RefStatusSnapshot info,
                          @NotNull Set excluded, @NotNull Map values, @NotNull Set paths, boolean forced) {
        this.node = node;
        this.session = session;
        this.selection = selection;
        this.info = info;
        this.excluded = excluded;
        this.values = values;
        this.paths = paths;
        this.forced = forced;
    }

    @NotNull
    static NodeViewState create(@NotNull ModelNode node, @NotNull AbstractNodeViewer viewer, @NotNull RepoProvider provider,
                                @NotNull SessionStore session, @NotNull Selection selection, @Nullable NodeViewState previous,
                                @Nullable BranchSnapshot snapshot, @NotNull Consumer changeListener, @Nullable RefStatusSnapshot info,
                                @NotNull Set excluded, @NotNull Map values, @NotNull Set paths, boolean forced) {
        // Clearing the old flag before the new load starts means a load still running for the
        // previous node finds it false and drops its result.
        if (previous != null) {
            previous.active = false;
        }
        final NodeViewState state = new NodeViewState(node, session, selection, info, excluded, values, paths, forced);
        // The stored snapshot is passed as it is, null included, so the viewer shows something
        // while the provider loads.
        viewer.showSnapshot(snapshot);
        provider.loadSnapshot(node, loaded -> {
            // Read when the result arrives, not when the load starts, so a create for another node
            // in the meantime stops this result.
            if (state.active) {
                changeListener.accept(loaded);
            }
        });
        return state;
    }

    @NotNull
    ModelNode getNode() {
        return node;
    }

    boolean isActive() {
        return active;
    }
}
