/*
 * Background job that builds the file rows of a changeset tree table and passes a UI callback to
 * the result sink. loadTree opens the repository, reads the requested revision, and gets the paths
 * RevisionPaths reports against the parent, and against a compare commit when one is set. Each
 * path becomes a TreeTableEntry, and the entry matching the selected path is remembered. The
 * returned callback shows the rows unless the monitor was cancelled, setting the shared cancelFlag
 * to true first. A revision that cannot be read gives an empty list.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TreeTableLoader implements RefListFilter
{
    private static final JdkLogger log = LoggerFactory.getLogger("norterex.hg.log.treeTable");
    private final RepositoryListener repositories;
    private final ClientConfig location;
    private final RevisionSelection spec;
    private final Flag cancelFlag;
    private final RepoPath selectedId;
    private final RepoSettings resultSink;
    private final TreeView view;

    /**
     * Parameters are stored by meaning, not by name: compare becomes the view, session the cancel
     * flag, view the selected path, and controller the result sink.
     */
    public TreeTableLoader(@NotNull RevisionSelection selection, ClientConfig rev, RepositoryListener repositories, TreeView compare, Flag session, RepoPath view, @NotNull RepoSettings controller)
    {
        spec = selection;
        this.repositories = repositories;
        this.view = compare;
        this.location = rev;
        this.cancelFlag = session;
        this.selectedId = view;
        this.resultSink = controller;
    }

    @Override
    public String getName()
    {
        return "Hg-Log-Load-Tree";
    }

    @Override
    public void run(@NotNull ProgressMonitor monitor) throws MissingCredentialsException
    {
        try
        {
            // A null result is not delivered. MissingCredentialsException is not caught here and
            // reaches the caller.
            Result result = loadTree(monitor);
            if (result != null)
            {
                resultSink.handle(result);
            }
        }
        catch (GitException cancelled)
        {
            // A GitException is treated as cancellation and is only logged at debug level.
            AppLog.LOG.debug("Operation cancelled.");
            AppLog.LOG.debug(cancelled.getMessage(), cancelled);
        }
        catch (CommandException ex)
        {
            AppLog.LOG.error(ex.getMessage(), ex);
            // Command errors are logged, then shown through a UI callback passed to the same sink.
            resultSink.handle(inv -> {
                CommandErrors.showCommandError(ex, false, inv);
            });
        }
    }

    private Result loadTree(@NotNull ProgressMonitor monitor) throws MissingCredentialsException, GitException, CommandException
    {
        MissingCredentialsException.check(monitor);
        LocalHgRepository repository = repositories.getRepository(location.getRoot());
        // register in the finally block runs whether loading returns, returns early or throws.
        try
        {
            repository.openDefault();
            SelectedEntry collector = new SelectedEntry();
            LogEntry entry;
            int revision = spec.getRevision();
            try
            {
                entry = repository.getRevision(revision);
            }
            catch (CommandException ex)
            {
                log.debug("Invalid revision " + revision);
                // An unreadable revision still delivers a result, so the view gets an empty list
                // with no selection and the flag is set.
                return deliverResult(Collections.<TreeTableEntry>emptyList(), null, monitor);
            }
            CommitId compare = spec.getCompare();
            RevisionPaths paths = RevisionPaths.of(entry.getCommitId(), entry.getParentId(), true, false, repository.getSession());
            // comparePaths is built exactly when the spec has a compare id.
            RevisionPaths comparePaths = compare != null ? RevisionPaths.of(entry.getCommitId(), compare, true, false, repository.getSession()) : null;
            // Keyed by RepoPath, so if two paths give the same key, the later entry replaces the
            // earlier one.
            Map<RepoPath, TreeTableEntry> map = new HashMap<>();
            for (RepoPath path : (Set<RepoPath>)paths.getPaths())
            {
                addRevision(path, paths, comparePaths, map, spec, collector);
            }
            // Entries go through CollectionHelper.mapAll with a NodeLabelProvider; the collector
            // yields the selected entry or null.
            return deliverResult(CollectionHelper.mapAll(map.values(), new NodeLabelProvider(this)), collector.get(), monitor);
        }
        finally
        {
            repository.register();
        }
    }

    private Result deliverResult(final List list, @Nullable final TreeTableEntry selection, final ProgressMonitor monitor)
    {
        return inv -> {
            synchronized(cancelFlag)
            {
                // A cancelled load shows nothing and leaves the flag unchanged, so the delayed
                // refresh keeps running.
                if( monitor.isCancelled() )
                {
                    return;
                }
                // The flag is set before the view is updated, so a later refresh tick does not act
                // on the new result.
                cancelFlag.set(Boolean.TRUE);
            }
            // showResult runs outside the lock.
            view.showResult(list, selection);
        }
        ;
    }

    private void addRevision(RepoPath path, @NotNull RevisionPaths paths, @Nullable RevisionPaths comparePaths, Map map, RevisionSelection spec, SelectedEntry collector)
    {
        FileInfo info = paths.get(path);
        RepoPath origin = paths.getOrigin(path);
        // The key is rebuilt from the path's string form. The compare lookup below uses this key,
        // while the primary lookup above used the original path.
        RepoPath key = RepoPath.fromRelative(path.toString());
        TreeTableEntry entry = new TreeTableEntry(key, FileLog.DEFAULT, origin);
        entry.setInfo(info);
        entry.setFocus(spec.getFocus());
        CommitId parent = spec.getParent();
        if (parent != null)
        {
            // The parent link reuses the same FileInfo as the entry itself.
            entry.setParent(new LinkInfo(parent, info));
        }
        CommitId compare = spec.getCompare();
        if (compare != null)
        {
            // comparePaths is non-null here, because loadTree builds it from the same spec
            // whenever getCompare() is non-null.
            FileInfo compareInfo = comparePaths.get(key);
            entry.setCompare(new LinkInfo(compare, compareInfo));
        }
        map.put(key, entry);
        // Only an entry whose path equals selectedId is collected as the selection.
        if (entry.getPath().equals(selectedId))
        {
            collector.add(entry);
        }
    }
}
