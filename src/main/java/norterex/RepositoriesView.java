package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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

    /**
     * Opens the output the view shows for a task under the name; null when the view cannot show
     * it any more (e.g. it is closed), so the task does not run.
     */
    @Nullable
    public abstract OutputSink startTask(@NotNull TaskName name);

    /**
     * Shows the repository at the path in the view, e.g. after it was cloned or created; the
     * result is run on the UI thread.
     */
    @Nullable
    public abstract Result open(@NotNull Path path);

    /** Closes the repositories in the view's window. */
    public void closeRepositories(@NotNull Set repositories, boolean force, boolean exit) {
        owner.closeRepositories(repositories, force, exit);
    }

    /** Runs background work of the view. */
    public interface Runner {
        /** The queue the view's clones wait in. */
        @NotNull
        Queue getQueue();
    }

    /** Runs queued operations one after another. */
    public interface Queue {
        void enqueue(@NotNull AbstractJob operation);
    }
}
