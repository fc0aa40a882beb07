package norterex;

import com.miratra.git.core.executable.GitExecutableProvider;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Monitors the valid repositories of open roots: which ones are monitored, and how large each
 * was at its last refresh, as the listener handed to the repository models reports it.
 */
final class RootMonitor {

    private static final Logger2 logger = LoggerFactory.getLogger("norterex.project.monitor");

    private final Map<Path, ModelNode> monitored = new HashMap<>();
    private final Map<Path, EntryCounts> counts = new HashMap<>();

    RootMonitor(@Nullable OperationHost progress,
                @Nullable PatchResolver patchResolver,
                @Nullable PatchStrategy patchStrategy,
                @NotNull RootTaskScheduler taskScheduler,
                @NotNull SignerFactoryProvider signerFactoryProvider,
                @NotNull ProgressProvider progressProvider,
                @NotNull GitExecutableProvider executable,
                @Nullable Signer signer,
                @NotNull Object notifier,
                @NotNull Object preferences,
                @NotNull Object credentialStore,
                @NotNull Object proxySettings,
                @NotNull Object backgroundExecutor,
                @NotNull Object uiExecutor,
                @NotNull Object statusReporter,
                @NotNull Object errorHandler,
                @NotNull Object hookRunner,
                @NotNull DialogParent parent) {
        // The services are the ones the root's background work runs with; monitoring itself only
        // keeps the monitored repositories and their last refresh.
    }

    /**
     * The listener a repository model reports its refreshes to; only monitored repositories are
     * recorded.
     */
    @NotNull
    ParentRepo createListener() {
        return (root, entryCounts) -> {
            final Path path = root.getPath();
            synchronized (this) {
                if (!monitored.containsKey(path)) {
                    return;
                }
                counts.put(path, entryCounts);
            }
            logger.trace("Refreshed " + path + ": " + entryCounts.getEntries() + " entries");
        };
    }

    /**
     * Starts monitoring the repository of the node.
     */
    synchronized void schedule(@NotNull ModelNode node, @NotNull RepoPath key) {
        monitored.put(node.getPath(), node);
    }

    synchronized void unschedule(@NotNull Path repository) {
        monitored.remove(repository);
        counts.remove(repository);
    }

    synchronized void unscheduleAll() {
        monitored.clear();
        counts.clear();
    }
}
