package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scans changed paths of a repository and maps changes of the Git admin directory to changes of
 * the repository state (index and commits), including the states of submodules.
 */
public class PathScanner extends ChangeDetector {
    /**
     * Paths of entries within the Git admin directory.
     */
    static final RepoPath indexPath = RepoPath.fromRelative("index");               // NON-NLS
    /**
     * HEAD and logs/HEAD are classified as both index and commit changes, since switching branches
     * rewrites both the current commit and what the index is compared against.
     */
    static final RepoPath headPath = RepoPath.fromRelative("HEAD");                 // NON-NLS
    static final RepoPath logsHeadPath = RepoPath.fromRelative("logs/HEAD");         // NON-NLS
    /**
     * Paths strictly below this prefix belong to submodule admin directories and are resolved
     * recursively instead of being classified as changes of the outer repository.
     */
    static final RepoPath modulesPath = RepoPath.fromRelative("modules");            // NON-NLS
    static final RepoPath excludePath = RepoPath.fromRelative("info/exclude");       // NON-NLS
    static final RepoPath configPath = RepoPath.fromRelative("config");              // NON-NLS
    static final RepoPath norteRexConfigPath = RepoPath.fromRelative("norterex.config"); // NON-NLS
    static final RepoPath refsPath = RepoPath.fromRelative("refs");                  // NON-NLS
    static final RepoPath packedRefsPath = RepoPath.fromRelative("packed-refs");     // NON-NLS
    static final RepoPath mergeHeadPath = RepoPath.fromRelative("MERGE_HEAD");       // NON-NLS
    static final RepoPath cherryPickHeadPath = RepoPath.fromRelative("CHERRY_PICK_HEAD"); // NON-NLS
    static final RepoPath revertHeadPath = RepoPath.fromRelative("REVERT_HEAD");     // NON-NLS
    static final RepoPath rebaseApplyPath = RepoPath.fromRelative("rebase-apply");   // NON-NLS
    static final RepoPath rebaseMergePath = RepoPath.fromRelative("rebase-merge");   // NON-NLS
    static final RepoPath bisectLogPath = RepoPath.fromRelative("BISECT_LOG");       // NON-NLS

    /**
     * Changes of this file mark the whole parent of the nested state recursively changed, because
     * it can alter which externals exist.
     */
    private static final RepoPath gitSvnModulesPath = RepoPath.fromRelative(".gitsvnextmodules"); // NON-NLS
    /**
     * Anything strictly below this prefix is ignored entirely; such paths never produce a change.
     */
    private static final RepoPath svnGitPath = RepoPath.fromRelative("svn/.svngit"); // NON-NLS

    /**
     * Analyze the given changed paths for changes to the repository state.
     *
     * @param paths the changed paths
     * @param scanContext the context used to resolve the paths
     * @return file system change summary
     */
    @NotNull
    public static ChangeSnapshot scan(Collection paths,
            ScanContext scanContext) {
        // Nested repository states are not reported as changes of their root paths by default.
        return scan(paths, scanContext, false);
    }

    /**
     * Analyze the given changed paths for changes to the repository state.
     *
     * @param paths                      the changed paths
     * @param scanContext                the context used to resolve the paths
     * @param keepAdminPathsAndSymlinks  whether changes of nested repository states are reported
     *                                   as changes of their root paths
     * @return file system change summary
     */
    @NotNull
    public static ChangeSnapshot scan(Collection paths,
            ScanContext scanContext, boolean keepAdminPathsAndSymlinks) {
        PathScanner scanner = new PathScanner(scanContext, keepAdminPathsAndSymlinks);
        scanner.addChanges(paths);
        return scanner.snapshot();
    }

    /**
     * Apply the given filter operations to the admin directory of the given working directory.
     *
     * @param workingDirectory the working directory of the repository
     * @param additional       the filter operations to apply
     */
    public static void applyFilters(@NotNull Path workingDirectory, FilterOperation... additional) {
        // Filters are applied recursively to the whole admin directory.
        Path repoDir = RepoPath.resolveStrict(workingDirectory, LocalGitRepository.DOT_GIT);
        FilterOperation.apply(repoDir, ChangeKind.RECURSIVE, additional);
    }

    /**
     * Reused for every resolved path, so its fields are only valid until the next resolve call.
     */
    private final PathInfo pathInfo = new PathInfo();
    private final ScanContext scanContext;
    private final boolean reportAdminPaths;

    private final AdminPathResolver adminResolver;
    private final PathClassifier classifier;

    /**
     * Create a new path scanner for the given scan context.
     */
    private PathScanner(ScanContext scanContext, boolean reportAdminPaths) {
        this.scanContext = scanContext;
        this.reportAdminPaths = reportAdminPaths;

        adminResolver = new AdminPathResolver(scanContext);
        classifier = new PathClassifier();
    }

    @Override
    protected void onChange(@NotNull RepoPath path, @NotNull ChangeKind kind) {
        // Guarded so the string concatenation is skipped when debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Checking path " + path + " [" + scanContext.root.toString() + "]"); // NON-NLS
        }

        // An unresolved path cannot be attributed to any state, so everything is treated as
        // changed rather than risking a missed update.
        if (!scanContext.resolve(path, pathInfo)) {
            // The path could not be resolved, so consider everything as changed.
            addChange(RepoPath.ROOT, ChangeKind.RECURSIVE);
            return;
        }

        RepoPath adminEntryPath = pathInfo.adminPath;
        RepoPath nestedPath = pathInfo.nestedPath;
        RepoPath nestedParentPath = pathInfo.parentPath;

        // A path counts as inside an admin directory if its name is the admin directory name or it
        // has that name as an interior segment; everything else is a working tree change.
        if (adminEntryPath != null && !adminEntryPath.getName().equals(LocalGitRepository.DOT_GIT.getName()) &&
                !adminEntryPath.getPath().contains("/" + LocalGitRepository.DOT_GIT.getName() + "/")) {
            // The path is outside of any Git admin directory. Record the change and stop.
            Assertions.assertTrue(nestedPath == null);

            // Index and commits are marked scanned as well, because a full rescan already covers
            // them and they must not be scanned twice.
            if (adminEntryPath.isRoot() && kind == ChangeKind.RECURSIVE) {
                // A recursive change of the root changes everything, including index and commits.
                addChange(RepoPath.ROOT, ChangeKind.RECURSIVE);
                markIndexScanned();
                markCommitsScanned();
            } else if (adminEntryPath.equals(gitSvnModulesPath)) {
                addChange(nestedParentPath, ChangeKind.RECURSIVE);
            } else if (adminEntryPath.getName().equals(".gitignore")) { // NON-NLS
                addChange(adminEntryPath.requireParent(), ChangeKind.RECURSIVE);
            } else {
                addChange(adminEntryPath, kind);
            }

            return;
        }

        // Reached only for admin paths; without a nested path the state root is recovered from the
        // first ancestor named like the admin directory.
        if (nestedPath == null) {
            // The path is within an admin directory which could not be mapped to a nested path.
            RepoPath fallbackPath = null;

            RepoPath adminPath = path.relativize(Assertions.notNull(adminEntryPath));
            // A change of the admin directory entry itself carries no information about its
            // contents and is dropped.
            if (adminPath == null || !adminPath.equals(LocalGitRepository.DOT_GIT)) {
                // Find the first ancestor which is an admin directory.
                for (RepoPath nativeSegment : PathFormatter.getPrefixes(path)) {
                    if (nativeSegment.getName().equals(LocalGitRepository.DOT_GIT.getName())) {
                        fallbackPath = nativeSegment;
                        break;
                    }
                }
            } else {
                // The path is the admin directory itself.
                return;
            }

            // No ancestor has the admin directory name, so the path cannot be mapped and is only
            // logged.
            if (fallbackPath == null) {
                LOG.info("Admin path " + path + " not located below root.");
                return;
            }

            // The change is classified relative to the found admin directory and attributed to
            // that directory's parent working tree.
            recordChange(adminEntryPath.relativizeOrThrow(fallbackPath), kind,
                    fallbackPath.requireParent());
            return;
        }

        if (svnGitPath.isStrictPrefixOf(nestedPath)) {
            return;
        }

        // Both start at the root; the recursion for nested submodules moves them down one level
        // per nesting step.
        RepoPath changeRoot = RepoPath.ROOT;
        RepoPath invalidatedRoot = RepoPath.ROOT;
        // The outer repository's own state is recorded first, before any submodule resolution
        // overwrites the classifier flags.
        recordChange(nestedPath, kind, nestedParentPath);

        if (modulesPath.isStrictPrefixOf(nestedPath)) {
            // The path is in the admin directory of a submodule.
            recordSubmoduleChange(nestedPath, kind, changeRoot, invalidatedRoot,
                    nestedPath.relativizeOrThrow(modulesPath));
        }
    }

    /**
     * Classify a changed admin path and record the resulting changes.
     *
     * @param path      the changed path relative to the admin directory
     * @param kind      the change kind
     * @param stateRoot the root of the working tree the admin directory belongs to
     */
    private void recordChange(@NotNull RepoPath path, @NotNull ChangeKind kind,
            @NotNull RepoPath stateRoot) {
        classifier.classify(path, kind);

        if (classifier.indexChanged || classifier.stateChanged) {
            handleState(classifier.indexChanged, classifier.stateChanged, stateRoot);
        }

        // A changed exclude file changes everything.
        if (classifier.excludeChanged) {
            addChangeEntry(new PathChange(RepoPath.ROOT, ChangeKind.RECURSIVE));
        }
    }

    /**
     * Recursively maps a change inside modules/ to the working tree of the owning submodule,
     * descending once per nesting level. Each level relies on the classifier flags it just set, so
     * classify must come right before they are read.
     */
    private void recordSubmoduleChange(@NotNull RepoPath path, @NotNull ChangeKind kind,
            @NotNull RepoPath changeRoot, @NotNull RepoPath invalidatedRoot, @NotNull RepoPath adminEntryPath) {
        RepoPath nestedPath = path.relativizeOrThrow(modulesPath);
        // Every ancestor path from below invalidatedRoot to adminEntryPath is a candidate, so the
        // resolver can pick the longest matching submodule name including names with slashes.
        List pathElements = pathsBetween(invalidatedRoot, adminEntryPath);

        // Resolve to the admin directory of the submodule.
        RepoPath adminPath = adminResolver.resolve(pathElements, changeRoot);
        // Without a resolvable submodule the affected worktree is unknown, so the whole repository
        // is marked changed.
        if (adminPath == null) {
            LOG.info("Could not determine submodule admin path for " + adminEntryPath + " from " + scanContext.getWorkTree() +
                    " -- considering everything as changed.");
            addChangeEntry(new PathChange(RepoPath.ROOT, ChangeKind.RECURSIVE));
            return;
        }

        // Resolving to the same admin directory again would recurse without progress, so it stops
        // here.
        if (adminPath.equals(invalidatedRoot)) {
            return;
        }

        // On the first level the resolved path is already relative to modules/; deeper levels are
        // relative to the parent's admin directory plus modules/.
        RepoPath adminSubPath = adminPath.relativizeOrThrow(invalidatedRoot.isRoot() ?
                invalidatedRoot : RepoPath.resolve(invalidatedRoot, modulesPath));
        // The submodule's root in the working tree.
        RepoPath worktreePath = RepoPath.resolve(changeRoot, adminSubPath);
        // The changed path relative to the submodule's admin directory.
        RepoPath changedIndexPath = nestedPath.relativizeOrThrow(adminSubPath);

        classifier.classify(changedIndexPath, kind);

        // An exclude change affects every file of the submodule, so its worktree is rescanned
        // recursively; index or state changes only need the worktree entry itself.
        if (classifier.excludeChanged) {
            addChangeEntry(new PathChange(worktreePath, ChangeKind.RECURSIVE));
        } else if (classifier.indexChanged || classifier.stateChanged) {
            addChangeEntry(new PathChange(worktreePath, ChangeKind.SINGLE));
        }

        // The change is in the admin directory of a nested submodule.
        if (classifier.submoduleChanged) {
            // The submodule's own entry changes too, since the nested submodule's state shows up
            // in it.
            addChangeEntry(new PathChange(worktreePath, ChangeKind.SINGLE));
            recordSubmoduleChange(changedIndexPath, kind, worktreePath, adminPath,
                    adminEntryPath);
        }
    }

    /**
     * If the state root is the repository root, mark index and commits as changed as requested.
     * Otherwise, if admin paths are reported, record a change of the state root.
     *
     * @param indexChanged  whether the index state has changed
     * @param stateChanged  whether the reference state has changed
     * @param stateRoot     root path of the working tree whose state has changed
     */
    private void handleState(boolean indexChanged, boolean stateChanged, @NotNull RepoPath stateRoot) {
        // Only the top-level repository has index and commit states tracked here; nested roots are
        // reported as path changes, and only if requested.
        if (stateRoot.isRoot()) {
            if (indexChanged) {
                markIndexScanned();
            }
            if (stateChanged) {
                markCommitsScanned();
            }
        } else if (reportAdminPaths) {
            addChange(stateRoot, ChangeKind.SINGLE);
        }
    }

    /**
     * Return all paths between the given base path and a child path. The result will not
     * contain the base path but contains the child path itself.
     *
     * @param base  the base path, which may be the root
     * @param child the child path
     * @return all paths between the given base path and the child path, including the child
     * path, but excluding the base path
     */
    private static List pathsBetween(@NotNull RepoPath base, @NotNull RepoPath child) {
        // The base must be a strict prefix, otherwise the parent walk below would never reach it
        // and would fail at the root.
        Assertions.assertTrue(base.isStrictPrefixOf(child));

        List relativePathElements = new ArrayList<>();
        RepoPath currentPath = child;
        while (!currentPath.equals(base)) {
            relativePathElements.add(currentPath);
            currentPath = currentPath.requireParent();
        }
        // Collected from the child upward, so reversing yields shortest-first order, e.g. base a,
        // child a/b/c gives [a/b, a/b/c].
        Collections.reverse(relativePathElements);

        return relativePathElements;
    }

    /**
     * Return the first of the given paths whose module directory below the given admin directory
     * is a Git admin directory, or <code>null</code> if there is none.
     *
     * @param workingDirectory the admin directory containing the modules directory
     * @param relativeAdminPaths  candidate paths relative to the modules directory
     * @return the first matching candidate path
     */
    @Nullable
    private static RepoPath findAdminPath(@NotNull Path workingDirectory,
            @NotNull List relativeAdminPaths) {
        // Candidates are checked in list order and the first with both refs and objects wins.
        for (RepoPath adminPath : (List<RepoPath>) relativeAdminPaths) {
            RepoPath candidatePath = RepoPath.resolveName(modulesPath, adminPath.getNativePath());
            Path modulePath = workingDirectory.resolve(candidatePath.getNativePath());
            if (LocalGitRepository.hasRefsAndObjects(modulePath)) {
                return adminPath;
            }
        }
        return null;
    }



}
