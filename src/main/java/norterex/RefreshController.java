/*
 * Base refresh controller for one repository path. The superclass receives the path, preferences,
 * task factory and executor. This class keeps the repository model and the batch listener. When
 * refreshPaths is called with a set of paths, it logs them with its root path and passes the
 * repository and the set to the listener's onRefreshStarted.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class RefreshController extends AbstractRefreshController {
    private static final JdkLogger LOG = LoggerFactory.getLogger("sc.refresh.controller.model");

    @NotNull
    private final RefreshableRepositoryModel repositoryRoot;
    @NotNull
    private final Path path;
    @NotNull
    private final RefreshBatchListener listener;

    protected RefreshController(
            @NotNull RefreshableRepositoryModel repositoryRoot,
            @NotNull Path path,
            @NotNull RefreshPreferences preferences,
            @NotNull RefreshBatchListener listener,
            @NotNull RefreshTaskFactory factory,
            @NotNull BackgroundContext inlineExecutor
    ) {
        // Java requires the super call first, so the superclass has already received the arguments
        // before the null checks below run.
        super(path, preferences, factory, inlineExecutor);
        if (repositoryRoot == null) {
            throwNullViolation(0);
        }
        if (path == null) {
            throwNullViolation(1);
        }
        if (preferences == null) {
            throwNullViolation(2);
        }
        if (listener == null) {
            throwNullViolation(3);
        }
        if (factory == null) {
            throwNullViolation(4);
        }
        if (inlineExecutor == null) {
            throwNullViolation(5);
        }

        this.repositoryRoot = repositoryRoot;
        this.path = path;
        this.listener = listener;
    }

    @Override
    protected void refreshPaths(final Set paths) {
        // The message is built in a supplier, so the path set is turned into a string only when
        // debug logging needs it.
        LOG.debug(() -> "[" + path + "]: " + paths);
        listener.onRefreshStarted(repositoryRoot, paths);
    }

    /**
     * Always throws; the index is the argument position, 0 to 5 in constructor order.
     */
    private static void throwNullViolation(final int index) {
        final String message = String.format("Argument %s for @NotNull parameter must not be null", "" + index);
        throw new IllegalArgumentException(message);
    }
}
