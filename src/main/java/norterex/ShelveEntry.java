/*
 * Menu entry named after one shelve of the repository; running it takes the graph from the owning
 * unshelve action's context and asks that action to confirm applying this shelve.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A menu entry applying one shelve of the repository.
 */
final class ShelveEntry extends ActionBase {

    @NotNull
    private final UnshelveAction owner;
    @NotNull
    private final String shelveName;

    ShelveEntry(@NotNull UnshelveAction owner, @NotNull String shelveName) {
        super(shelveName);
        this.owner = owner;
        this.shelveName = shelveName;
    }

    @Override
    protected void execute() {
        // The graph is expected to exist by the time the entry runs.
        final RepositoryGraph graph = Assertions.assertNotNull(((ContextAction) owner).context.getGraph());
        owner.confirmApplyShelve(shelveName, graph);
    }
}
