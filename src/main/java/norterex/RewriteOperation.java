package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.miratra.common.io.IoUtils;
import com.miratra.common.io.PathUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Operation to rewrite the history by (optionally) removing, adding or modifying commits. The general approach is to determine the set
 * of commits to be rewritten and import them into the patch queue. Then the PatchApplier is used for rebuilding.
 *
 */
abstract class RewriteOperation extends OperationBase<RepositoryProvider> {
    protected abstract @NotNull PushDecision planRewrite(@NotNull LocalHgRepository repository) throws OperationFailedException;
    protected abstract @Nullable CommitId rewriteCommits(@NotNull List commitsToRewrite, @NotNull PatchApplier patchApplier, @Nullable Object resultCommit, @NotNull RewriteSession session, @NotNull CommandListener listener, @NotNull ProgressDisplay options) throws OperationFailedException;

    /**
     * Looks up the single log entry for the commit by running a one-revision log range; the
     * handler returns false so logging stops after that entry.
     */
    protected static @NotNull HgChangeset findLogEntry(@NotNull CommitId commit, @NotNull LocalHgRepository repository) throws OperationFailedException {
        LogCommand command = new LogCommand(repository);
        int number = repository.getRevisionNumber(commit);

        HgChangeset[] result = new HgChangeset[1];
        command.logRange(number, number, entry -> {
            Assertions.assertTrue(entry.getNumber() == number);
            result[0] = entry;
            return false;
        }, ProgressDisplay.DEFAULT, ProgressMonitor.DEFAULT);

        return result[0];
    }

    /**
     * Walks the first-parent chain from HEAD, removing each visited commit from the set; returns
     * as soon as all given commits were seen, otherwise throws after reaching the root.
     */
    protected static void checkReachable(@NotNull LocalHgRepository repository, @NotNull CommitId... commits) throws OperationFailedException {
        Set set = new HashSet<>(Arrays.asList(commits));

        // Only the first-parent line is followed, so commits reachable solely through a second
        // (merge) parent count as unreachable.
        CommitId commit = repository.requireHead();
        while (commit != null) {
            set.remove(commit);
            if (set.isEmpty()) {
                return; // Done
            }
            HgChangeset retry = findLogEntry(commit, repository);
            commit = retry.getFirstParent();
        }

        throw new OperationFailedException("Commits " + set + " are not reachable from HEAD (anymore).", "This may happen if the UI was not yet up-to-date. Try to refresh and invoke the operation again.");
    }

    private final CommitId targetRevision;

    protected RewriteOperation(@NotNull RepositoryRoot root, @NotNull RewriteResultListener options) {
        super(root, options);

        // HEAD is captured at construction so execute can detect that the repository moved on
        // since the operation was planned.
        this.targetRevision = root.getHeadCommit();
    }

    /**
     * Order matters: the working tree is checked, the commits are imported into a fresh patch
     * queue, a strip backup is taken, and then the patches are reapplied. A failure while
     * rewriting restores the backup; the patch queue is always cleaned up and the bookmark moved
     * to the new tip.
     */
    protected CommitId execute(@NotNull RootedRepository repository7,
                                @NotNull RepositoryProvider sessionFactory,
                                @NotNull CommandListener listener,
                                @NotNull ProgressDisplay options) throws OperationFailedException {
        final CommitId result;
        RewriteSession session = sessionFactory.openSession(repository7);
        try {
            options.setText(Messages.localize("Checking working directory"));
            LocalHgRepository repository = session.getRepository();
            // Rewriting against a HEAD other than the one seen at construction could rewrite the
            // wrong commits.
            if (!Objects.equals(repository.getHead(), targetRevision)) {
                throw new HeadChangedException();
            }

            // ensure a clean working directory
            ensureCleanTree(session);

            // plan the rewrite
            options.setText(Messages.localize("Determining commits to rewrite"));
            PushDecision plan = planRewrite(repository);

            // collect all commits to rewrite (including descendants!)
            List<CommitId> collection = collectRewriteCommits((Set) ((ControlPair) plan.first).first, ((Boolean) ((ControlPair) plan.first).second).booleanValue(), session);

            QueueCommand queueCommand = session.getQueueCommand();

            BookmarkRequest bookmark = repository.getBookmark();

            options.setText(Messages.localize("Preparing patch queue"));
            ControlPair pathPair = createPatchQueue(repository, queueCommand, listener);
            try {
                options.setText(Messages.localize("Importing patches"));
                // transfer all commits in 'collection' to the patch-queue
                Map map = new HashMap();
                for (CommitId commitId: collection) {
                    int revisionNumber = repository.getRevisionNumber(commitId);
                    // Each import pushes the new patch on top, so the applied entry at index 0 is
                    // taken as the id of the patch just imported.
                    queueCommand.importPatch(revisionNumber, String.valueOf(revisionNumber), listener);

                    String patchId = (String) repository.getPatchQueue().getApplied().get(0);
                    map.put(commitId, patchId);
                }

                // The collection was built from HEAD downwards; reversing it gives oldest-first
                // order, which is the order in which the patches are reapplied.
                Collections.reverse(collection);

                // create a strip-backup first, use it only if something goes wrong
                options.setText(Messages.localize("Backing up original commits"));
                // Stripping the oldest commit also removes its descendants, so the bundle holds
                // every commit to be rewritten.
                Path stripBackupFile = findStripBackup(collection.get(0), repository, session.getStripCommand(), listener);

                session.getUpdater().update(UpdateMode.CLEAN, new CommitIdView(repository.requireHead()), listener, options, ProgressMonitor.DEFAULT);
                session.getCleaner().clean(listener, ProgressMonitor.DEFAULT);

                try {
                    // immediately pop all patches
                    queueCommand.popAll(listener);

                    // apply them and do the requested modifications
                    result = rewriteCommits(collection, new PatchApplier(queueCommand, map, repository), plan.second, session, listener, options);
                } catch (OperationFailedException e) {
                    // On failure the stripped commits are restored from the bundle and the working
                    // tree is updated to the restored tip before the exception is rethrown.
                    session.getRestorer().restore(stripBackupFile, listener);
                    session.getUpdater().update(UpdateMode.CLEAN, new CommitIdView(repository.requireTip()), listener, options, ProgressMonitor.DEFAULT);

                    throw e;
                }
            } finally {
                // Runs on success and on failure, so the temporary queue never stays selected.
                cleanUpPatchQueue(repository, queueCommand, pathPair, listener);
                if (bookmark != null) {
                    session.getBookmarks().move(bookmark, repository.requireTip(), listener, ProgressMonitor.DEFAULT);
                    session.getUpdater().update(UpdateMode.CLEAN, bookmark, listener, options, ProgressMonitor.DEFAULT);
                }
            }
        } finally {
            session.close();
        }

        return result;
    }

    /**
     * Strips the commit and its descendants, then finds the bundle the strip wrote: a file in
     * strip-backup changed within the last three seconds before the strip started or later, and
     * whose name starts with the first 8 characters of the full commit id.
     */
    private static Path findStripBackup(@NotNull CommitId commitId, LocalHgRepository repository, @NotNull StripCommand stripCommand, @NotNull CommandListener listener) throws OperationFailedException {
        long t = System.currentTimeMillis();
        Path backupLocation = LocalHgRepository.hgDirOf(repository.getRoot()).resolve("strip-backup");
        stripCommand.strip(commitId, listener);

        List<Path> files = IoUtils.listFiles(backupLocation);
        for (Path path: files) {
            // check if an up-to-date file starting with the correct revision-ID was found
            if (PathUtils.lastModified(path) >= t - 3000 && PathUtils.getFileName(path).startsWith(commitId.getFullId().substring(0, 8))) {
                return path;
            }
        }

        throw new OperationFailedException("Stripped revisions from the repository, but could not determine strip backup file.", "Check " + backupLocation + " for the backup file and restore it using 'hg bundle'.");
    }

    /**
     * Ensures no patches are applied, then creates and selects a new, unused patch queue. Returns a result with
     * - first: the previously active queue, needed to restore it.
     * - second: the name of the new queue, needed to purge the queue afterwards.
     */
    private static ControlPair createPatchQueue(LocalHgRepository repository, QueueCommand queueCommand, CommandListener listener) throws OperationFailedException {
        PatchQueue patchQueue = repository.getPatchQueue();

        // Applied patches would be mixed up with the imported ones, so only unapplied patches are
        // allowed.
        if (!patchQueue.getApplied().isEmpty()) {
            throw new OperationFailedException("Patches are applied already.", "To change the history, " + RepositoryLabels.getProductName() + " requires either no or only unapplied patches in the patch queue.");
        }

        final List queues = patchQueue.getQueue();
        final String prefix = "norterex-";
        
        int i = 1;
        // Picks the lowest free name, e.g. with norterex-1 and norterex-2 already present the new
        // queue becomes norterex-3.
        while (queues.contains(prefix + i)) {
            i++;
        }

        String currentActivePatch = patchQueue.getActivePatch();
        if (currentActivePatch == null) {
            throw new OperationFailedException("Could not determine active queue.", "This indicates a problem with the MQ-extension.");
        }

        final String newQueue = prefix + i;
        queueCommand.createQueue(newQueue, listener);
        queueCommand.selectQueue(newQueue, listener);

        return new ControlPair(currentActivePatch, newQueue);
    }

    /**
     * Cleans up again the patch queue: re-selects the previous queue and purges the temporary one.
     */
    private static void cleanUpPatchQueue(LocalHgRepository repository, QueueCommand queueCommand, ControlPair pathPair, CommandListener listener) throws OperationFailedException {
        // pop all patches that are still applied
        if (!repository.getPatchQueue().getApplied().isEmpty()) {
            queueCommand.popAll(listener);
        }

        // The previous queue must be selected first, because the temporary queue is the one being
        // purged.
        queueCommand.selectQueue((String) pathPair.first, listener);
        queueCommand.purgeQueue((String) pathPair.second, listener);
    }

    private static void ensureCleanTree(RewriteSession session) throws OperationFailedException {
        if (!session.getStatusChecker().isClean()) {
            throw new OperationFailedException("The working tree has local changes.", "To rearrange commits, the working tree must be clean.");
        }
    }

    /**
     * Collects the first-parent commits from HEAD down to the destinations and checks that they can be rewritten
     * (no merge, no commit with multiple descendants).
     * 
     * @param destinations the commits that must be reached
     * @param checkAllCommits if set to true, the last reached destination is checked and rewritten, too
     * @param session the session
     * @see #rewriteCommits(List, PatchApplier, Object, RewriteSession, CommandListener, ProgressDisplay) for how the list is used 
     * @return the ordered list of commits to rewrite
     * @throws OperationFailedException if the rewrite cannot be performed
     */
    private static List collectRewriteCommits(Set destinations, boolean checkAllCommits, @NotNull RewriteSession session) throws OperationFailedException {
        LocalHgRepository repo = session.getRepository();
        List result = new ArrayList();
        List<CommitId> allInNorteRexRange = new ArrayList<>();

        Set pending = new HashSet(destinations);
        int hiRev = repo.getWorkingRevision();
        int loRev = 0;
        CommentGraph cg = CommentGraph.create();

        session.getLogCommand().logRange(hiRev, loRev, new RewriteCollector(repo, cg, pending, allInNorteRexRange, checkAllCommits, result), ProgressDisplay.DEFAULT, ProgressMonitor.DEFAULT);

        // every collected commit must have a single child
        for (CommitId commitId: allInNorteRexRange) {
            // A commit with two children cannot be rewritten in a straight line without orphaning
            // the other branch.
            if (cg.getChildren(commitId).size() > 1) {
                throw new OperationFailedException("Can't rewrite commit " + CommitIdFormat.shorten(commitId) + " because it has multiple descendants.");
            }
        }

        // Every destination must have been reached on the first-parent chain from HEAD.
        Assertions.assertTrue(allInNorteRexRange.containsAll(destinations));

        return result;
    }
}
