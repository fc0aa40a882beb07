package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The project view that lists the repositories; it clones repositories in the background.
 */
public abstract class RepositoriesView extends ProjectView {

    protected RepositoriesView(boolean active, @NotNull ProjectTreeNode owner) {
        super(active, owner);
    }

    /** What runs the view's background work. */
    @NotNull
    public abstract Runner getOperationRunner();

    /** Runs background work of the view. */
    public interface Runner {
        /** The queue the view's clones wait in. */
        @NotNull
        Queue getQueue();
    }

    /** Runs queued operations one after another. */
    public interface Queue {
        void enqueue(@NotNull AbstractOperation2 operation);
    }
}
