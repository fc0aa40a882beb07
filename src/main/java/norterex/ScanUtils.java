package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shared parts of the working tree scans of the log model.
 */
public final class ScanUtils {
    public static final JdkLogger LOG = LoggerFactory.getLogger("norterex.log.model.scan");

    /** Logger of the repository models. */
    public static final JdkLogger DEFAULT_MODE = LoggerFactory.getLogger("norterex.model");

    /** Whether submodules are scanned as part of their parent's model. */
    public static final BooleanFlag submoduleFlag = new BooleanFlag(Settings.getBoolean("log.model.submodules", true));

    private ScanUtils() {
    }

    /**
     * Scans the paths of the spec, or the whole working tree when scanAll is set, and answers the
     * scan result together with the paths found changed.
     */
    @NotNull
    public static ControlPair scan(@NotNull LocalGitRepository repo, @NotNull IndexState indexState, @NotNull PathSpec spec,
                                   @NotNull ScanListener listener, @Nullable IndexSnapshot previous, boolean scanAll) throws OperationFailedException {
        final PathSpec scanSpec = scanAll ? PathSpec.of(RepoPath.ROOT, ChangeKind.RECURSIVE) : spec;
        final ScanResult result = ScanResult.scan(scanSpec, listener);
        final PathSpec changes = new PathSpec();
        for (RepoPath path : result.getChangedPaths()) {
            changes.add(path, ChangeKind.SELF);
        }
        // Paths asked for are rescanned even when nothing in them was found changed.
        for (PathChange change : spec.getChanges()) {
            changes.add(change.getPath(), change.getKind());
        }
        return new ControlPair(result, changes);
    }

    /**
     * Scans the status of the repository's working tree below the path again and tells the parent
     * how large the tree of the root is now: the entries the scan reported and the repositories,
     * the root's own and the nested ones, which are found with the file system settings of the
     * credentials.
     */
    public static void scanStatus(@NotNull ParentRepo parent, @NotNull GitCredentials credentials, @NotNull RepoPath path,
                                  @NotNull LocalGitRepository repository, @NotNull FileNode root) throws OperationFailedException {
        final long start = Clock.now();
        final ScanResult result = ScanResult.scan(PathSpec.of(path, ChangeKind.RECURSIVE), () -> repository);
        final int entries = result.getPaths().size();
        final int repositories = 1 + RepositoryScanner.scan(SubmoduleContext.fromRepository(repository), true, credentials.getCache())
                .getPaths().size();
        final EntryCounts counts = new EntryCounts(entries, repositories, Clock.now() - start);
        LOG.debug("Status of " + root + " rescanned: " + counts);
        parent.schedule(root, counts);
    }

    /**
     * Hands the renames that the collector found below the path on to the listener, after logging
     * them.
     */
    public static void applyRenames(@NotNull RepoPath path, @NotNull RenameResult renames, @NotNull ParentRepo listener,
                                    @NotNull RenameCollector collector) {
        if (LOG.isDebugEnabled()) {
            for (Pair<ChangeFactory, ChangeFactory> rename : renames.getRenames()) {
                LOG.debug("Renamed below " + path + ": " + rename.first.getPath() + " -> " + rename.second.getPath());
            }
        }
        if (!renames.isEmpty()) {
            listener.renamed(path, renames);
        }
    }

    /**
     * The filter of the entries below the root that the changes touch; the walker has filled the
     * tracker the filter is applied to.
     */
    @NotNull
    public static ParentFilter createFilter(@NotNull ScanResult result, @NotNull Walker walker, @NotNull PathSpec changes,
                                            @NotNull RepoPath root, @NotNull Predicate excluded) {
        return new ParentFilter(changes, root, excluded);
    }
}
