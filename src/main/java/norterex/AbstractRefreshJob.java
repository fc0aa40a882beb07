/*
 * Refreshes a fixed set of remote repositories belonging to one local repository and delegates the
 * per-remote work to refreshItem. The remotes are copied and sorted by name at construction, then
 * visited in that order. Each visited remote gets its own client environment for the duration of
 * its refreshItem call. refreshItem may report further remotes through a RefreshListener. In the
 * finally block every collected remote is passed to the CommentMode's refreshNow.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRefreshJob implements Operation<ClientEnvironmentFactory>
{

    private final GraphProvider repository;
    private final List/*<RemoteRepo>*/ repositories;
    private final CommentMode refreshManager;
    /**
     * Passed unchanged to each refreshItem call as its filterCallback argument.
     */
    private final DialogParent ignoreFilter;

    protected abstract void refreshItem(
            @NotNull GraphProvider currentRepository,
            @NotNull RemoteRepo path,
            @NotNull RepositoryClientEnvironment clientEnvironment,
            @NotNull Output out,
            @NotNull OperationChangeListener listener,
            @NotNull RefreshListener refreshListener,
            @NotNull ProgressDisplay options,
            @NotNull ProgressMonitor progress,
            @NotNull DialogParent filterCallback
    )
            throws IOException, OperationFailedException;

    protected AbstractRefreshJob(
            final @NotNull GraphProvider repository,
            final @NotNull RemoteRepo repoPath,
            final @NotNull CommentMode refreshManager,
            final @NotNull DialogParent ignoreFilter
    )
    {
        // Wraps the single remote in a singleton collection and reuses the sorting constructor.
        this(repository, Collections.singleton(repoPath), refreshManager, ignoreFilter);
    }

    protected AbstractRefreshJob(
            final @NotNull GraphProvider repository,
            final @NotNull Collection/*<RemoteRepo>*/ repositories,
            final @NotNull CommentMode refreshManager,
            final @NotNull DialogParent ignoreFilter
    )
    {
        this.repository = repository;
        // Copying into an ArrayList leaves the caller's collection untouched by the sort below and
        // accepts any Collection type.
        this.repositories = new ArrayList(repositories);
        this.refreshManager = refreshManager;
        this.ignoreFilter = ignoreFilter;

        // Sorts by remote name through Comparators.compare, so the processing order does not
        // depend on the order of the input collection.
        Collections.sort(this.repositories, new Comparator/*<RemoteRepo>*/()
        {

            @Override
            public int compare(final Object o1, final Object o2)
            {
                final RemoteRepo repository1 = (RemoteRepo) o1;
                final RemoteRepo repository2 = (RemoteRepo) o2;
                return Comparators.compare((Comparable) repository1.getName(), (Comparable) repository2.getName());
            }

        });
    }

    @Override
    @NotNull
    public final Set/*<Path>*/ getRepositoryNames()
    {
        // Reports only the local repository's root, however many remotes are refreshed.
        return Collections.singleton(this.repository.getRepository().getRootPath());
    }

    @Nullable
    @Override
    public final Result execute(
            final @NotNull ClientEnvironmentFactory factory,
            final @NotNull Output out,
            final @NotNull OperationChangeListener repositoryChanged,
            final @NotNull ProgressDisplay options,
            final @NotNull ProgressMonitor progress
    )
            throws OperationFailedException
    {
        /*
         * Set of all repositories affected by the operation.
         *
         * This set already contains the repositories to be refreshed. Additional repositories may be added through the refresh listener.
         */
        final Set/*<RemoteRepo>*/ repositoriesToRefresh = new HashSet(this.repositories);

        /*
         * Iterate through the repositories.
         */
        try {
            // The ProgressDisplay is also handed to CancelableIterator, which yields the remotes
            // in their sorted order.
            final CancelableIterator iterator = new CancelableIterator(this.repositories, options);
            for (; iterator.hasNext(); ) {
                final RemoteRepo currentRepo = (RemoteRepo) iterator.next();

                // A fresh client environment is created per remote and closed by
                // try-with-resources once that remote's refreshItem returns or throws.
                try (final RepositoryClientEnvironment clientEnvironment = factory.createClientEnvironment(this.repository.getRepository())) {
                    // The listener lambda adds reported remotes to repositoriesToRefresh, which
                    // widens the set handed to refreshNow at the end.
                    refreshItem(
                            this.repository,
                            currentRepo,
                            clientEnvironment,
                            out,
                            repositoryChanged,
                            remote -> repositoriesToRefresh.add(remote),
                            options,
                            progress,
                            this.ignoreFilter
                    );
                } catch (final ClientEnvironmentException e) {
                    // Client environment failures and I/O failures are converted into exceptions
                    // that end the loop. The finally block below still runs.
                    throw new GitException(e);
                } catch (IOException e) {
                    throw new OperationFailedException(e);
                }
            }
        } finally {
            // Runs on success and on failure. The set always holds all initially listed remotes,
            // including any not yet visited, plus those reported during refreshItem.
            this.refreshManager.refreshNow(repositoriesToRefresh);
        }

        return null;
    }
}
