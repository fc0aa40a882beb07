package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The state of one blame window that the blame run works on: where results are kept, the
 * repository, the view that shows them and the options.
 */
public final class BlameOwner {
    static final JdkLogger LOG = LoggerFactory.getLogger("norterex.blame");

    final GraphStore graphStore;
    final RefOperations repoRef;
    final View view;
    final boolean ignoreWhitespace;
    // Set once the log graph of the blamed commit is known to use several lanes.
    volatile boolean multiLane;

    public BlameOwner(@NotNull GraphStore graphStore, @NotNull RefOperations repoRef, @NotNull View view, boolean ignoreWhitespace) {
        this.graphStore = graphStore;
        this.repoRef = repoRef;
        this.view = view;
        this.ignoreWhitespace = ignoreWhitespace;
    }

    public boolean isMultiLane() {
        return multiLane;
    }

    /** Keeps the results of a blame run for the window. */
    public interface GraphStore {
        void save(@NotNull ClientConfig config, Project settings);

        void save(@NotNull ClientConfig config, @NotNull RefListBuilder refs);

        void save(@NotNull BlameRequest request, @NotNull BlameGraph blame);
    }

    /** Shows the blame. */
    public interface View {
        void update(@NotNull BlameRequest request, @NotNull BlameGraph blame, int firstLine, int lastLine, boolean ignoreWhitespace, boolean complete);

        void showStatus(@NotNull String status);
    }
}
