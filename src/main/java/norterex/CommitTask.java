/*
 * Commits the chosen paths of a working tree: it works out which of them have changes and must be
 * staged first, swaps any switched submodule for its superproject path, then stages, commits and
 * runs the optional post-commit hook as steps of one progress display. The stage list, the commit
 * set and the set of paths to refresh are built together and changed by configureSubmodules before
 * any Git command runs. The result comes from the message template, and the touched paths are
 * refreshed as committed at the end.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

final class CommitTask extends AbstractWorkingTreeOperation {
    private final MessageTemplate commitOptions;
    private final boolean amend;
    private final boolean signOff;
    private final boolean noVerify;
    private final PostCommitHook postCommitHook;

    public CommitTask(
            final Collection paths,
            final MessageTemplate commitOptions,
            final boolean amend,
            final boolean signOff,
            final boolean noVerify,
            @Nullable final PostCommitHook postCommitHook) {
        super(paths);
        this.commitOptions = commitOptions;
        this.amend = amend;
        this.signOff = signOff;
        this.noVerify = noVerify;
        this.postCommitHook = postCommitHook;
    }

    @Override
    protected Result apply(final List paths, final RepositoryClientEnvironment environment, final Output output, final PathRefreshListener notifier, final ProgressDisplay options, final ProgressMonitor monitor)
            throws OperationFailedException {
        log.debug("Commit " + paths + " (amend=" + amend + ";signOff=" + signOff + ";noVerify=" + noVerify + ")");

        final List toStage = new ArrayList<>();

        final PathSpec paths2 = PathSpec.fromPaths(paths);
        final WorkingTreeAccess workingTreeScanner = environment.createWorkingTreeAccess();

        final LocalGitRepository repo = workingTreeScanner.getRepository();
        final IndexState indexState = repo.getIndexState();
        // Without an index there is nothing to stage or commit against, so the operation fails at
        // once.
        if (indexState == null) {
            throw new OperationFailedException("Index file does not exist.");
        }
        final SubmoduleScanner submodules = SubmoduleScanner.scan(new SubmoduleContext(repo.getAdminDir(), repo.getFileSystem(), repo.getConfig(), indexState), true, environment.getConnection());
        // Narrows the path spec to staged changes under the superproject path found by the
        // submodule scan.
        paths2.restrictTo(submodules.getSuperprojectPath(), ChangeKind.STAGED);

        final ScanResult workingTree = ScanResult.scan(paths2, workingTreeScanner);
        // Collects into toStage each requested path that the scan shows as changed; see
        // PathCollector.
        workingTree.walk(workingTree.getRoot(), new PathCollector(paths, toStage));

        final Set touchedPaths = new HashSet<>(paths);
        final Set pathsToCommit = new HashSet<>(paths);

        // Must run before staging, since it removes switched submodules from toStage and commits
        // their superproject path instead.
        configureSubmodules(submodules, toStage, pathsToCommit, touchedPaths, workingTree, environment, output);

        // One step for the commit plus one each for staging and the hook; with both present the
        // parts are 0 stage, 1 commit, 2 hook, out of 3.
        int stepCount = 1;
        if (toStage.size() > 0) {
            stepCount++;
        }
        if (postCommitHook != null) {
            stepCount++;
        }

        int step = 0;
        log.debug("Files to stage " + toStage);

        if (toStage.size() > 0) {
            environment.newAddCommand().stage(toStage, true, true, output.getMode(), ProgressSplitter.part(options, step, stepCount));
            step++;
        }

        log.debug("Files to commit " + pathsToCommit);
        // Paths are sorted before committing; the message is rendered from the template using the
        // amend flag.
        environment.newCommitCommand().commit(PathOrder.sorted(pathsToCommit), commitOptions.render(environment, amend), amend, signOff, noVerify, output.getMode(), ProgressSplitter.part(options, step, stepCount));
        step++;

        GitCommitOperation.setSignOff(repo, signOff);

        final Result result = commitOptions.createAction(environment);
        if (postCommitHook != null) {
            postCommitHook.run(environment, output, ProgressSplitter.part(options, step, stepCount), monitor);
        }

        // Refreshes the requested paths plus any superproject path added for submodules.
        notifier.refreshPaths(touchedPaths, ChangeKind.COMMIT, false);

        return result;
    }

    private static void configureSubmodules(final SubmoduleScanner scanner, final List changedPaths, final Set pathsToCommit, final Set touchedPaths, final ScanResult workingTree, final RepositoryClientEnvironment environment, final Output output)
            throws OperationFailedException {
        final List changedSubmodules = new ArrayList<>();
        // Only submodules the scanner reports as switched need extra handling; if there are none,
        // the lists stay unchanged.
        for (final RepoPath path : new ArrayList<RepoPath>(changedPaths)) {
            if (scanner.isSwitched(path)) {
                changedSubmodules.add(path);
            }
        }
        if (changedSubmodules.isEmpty()) {
            return;
        }
        final RepoPath superprojectPath = scanner.getSuperprojectPath();

        final StatusMessage superprojectStatus = StatusLookup.lookup(workingTree, Collections.singleton(superprojectPath)).get(superprojectPath);
        // A superproject that already differs in its index or working tree could be overwritten by
        // reconfiguring, so the commit is refused; when no status is found it goes ahead.
        if (superprojectStatus != null) {
            final EntryStatus index = superprojectStatus.getEntry();
            final boolean modifiedInIndex = index != null && index.getType() != IndexStatus.UNCHANGED;
            final boolean modifiedInWorkingTree = !IndexStatusType.isClean(superprojectStatus.getIndex().getType());
            if (modifiedInIndex || modifiedInWorkingTree) {
                throw new OperationFailedException("SVN submodules can't be committed if '" + PathFormatter.format(superprojectPath) + "' is already modified (changes might be overwritten).");
            }
        }
        log.debug("Reconfiguring SVN submodule " + changedSubmodules);
        for (final RepoPath changedSubmodule : (List<RepoPath>) changedSubmodules) {
            final SubmoduleConfigurator configurator = environment.getSubmoduleConfigurator();
            configurator.reconfigure(changedSubmodule, output.getMode());

            // The submodule is neither staged nor committed itself; the superproject path is
            // committed instead, and since both are sets, several submodules add it only once.
            changedPaths.remove(changedSubmodule);
            touchedPaths.add(superprojectPath);

            pathsToCommit.remove(changedSubmodule);
            pathsToCommit.add(superprojectPath);
        }
    }
}
