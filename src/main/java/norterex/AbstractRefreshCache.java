/*
 * Keeps one task queue per repository root and uses it to run hosting-provider refresh tasks for
 * whichever repository the subclass reports as current. It also tracks the resolved provider, a
 * loading counter and page-limit flags, which feed the status icon and status text. refresh,
 * refreshIfAffected and setLoading all lead to startRefresh. startRefresh creates the root's queue
 * on first use, re-resolves the provider through updateProvider, and enqueues a
 * ProviderRefreshTask. updateProvider fires both listener groups, and only when the repository,
 * provider or enabled flag changes. setPageStatus, updateLoadingCount and setStatusOverride fire
 * only the refresh listeners, and they do so after leaving the instance monitor.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRefreshCache implements ViewBase, HostingStatus
{

    /**
     * Maps a repository root Path to its queue. Entries are added in startRefresh and removed in
     * cancelTask or clearTasks, each under the instance monitor.
     */
    private final Map/*<Path, SerialTaskQueue>*/ cache;
    /**
     * Notified only by updateProvider on configuration changes. refreshListeners also hears about
     * loading, page-status and status-override changes.
     */
    private final ChangeNotifier listeners;
    private final ChangeNotifier refreshListeners;
    private final List/*<CommentSupport>*/ filters;
    final ServiceLocator repository;

    /**
     * Fixed at construction. When false, updateProvider never looks up a provider, so the cache
     * stays unconfigured and getStatusText returns the empty string.
     */
    private final boolean hasProvider;
    @Nullable
    private RootedRepository currentRef;
    @Nullable
    private CommentSupport provider;
    private boolean enabled;

    /**
     * Incremented and decremented by updateLoadingCount. isLoading reports true while the count is
     * above zero.
     */
    private int loadingCount;

    /**
     * Set together with the two incomplete flags by setPageStatus. A non-null message takes
     * precedence over both flags in getStatusIcon and in getStatusText.
     */
    @Nullable
    private String pageLimitMessage;
    private boolean pagesIncomplete;
    private boolean commentsIncomplete;

    /**
     * status override - {@code null} not to override
     */
    @Nullable
    private String statusOverride;

    /**
     * The filters list is stored by reference, not copied. updateProvider scans it on every call
     * to decide the enabled flag.
     */
    protected AbstractRefreshCache(
            @NotNull final List/*<CommentSupport>*/ filters,
            final @NotNull ServiceLocator repository,
            final boolean hasProvider)
    {
        this.cache = new HashMap();
        this.listeners = new ChangeNotifier();
        this.refreshListeners = new ChangeNotifier();
        this.filters = filters;
        this.repository = repository;
        this.hasProvider = hasProvider;
    }

    /**
     * @return {@code true} if a {@link CommentSupport} is configured.
     */
    @Override
    public final synchronized boolean isConfigured(final @NotNull RootedRepository repository)
    {
        // The argument is not consulted. The answer reflects the provider stored by the most
        // recent updateProvider call that changed state.
        return this.provider != null;
    }

    /**
     * Adds a {@link ObjectChangeListener} that is notified whenever the cache configuration changes.
     */
    @Override
    public final void addStateListener(final @NotNull ObjectChangeListener provider)
    {
        this.listeners.addListener(provider);
    }

    /**
     * Triggers refresh of the given repository's data if the repository matches the current repository.
     */
    @Override
    public final void refreshIfAffected(final @NotNull RootedRepository repository)
    {
        final GraphProvider currentRepository = getCurrentRepository();
        if (currentRepository == null)
            return;

        final RootedRepository currentRef = currentRepository.getRepository();
        // Root paths are compared through ClientConfig wrappers, so a request for any root other
        // than the current repository's root is ignored.
        if (!ClientConfig.areEqual(new ClientConfig(repository.getRootPath()), new ClientConfig(currentRef.getRootPath())))
            return;

        // Passes true through setLoading as the force flag of startRefresh, whereas refresh passes
        // false.
        setLoading(true);
    }

    /**
     * Stops all running tasks.
     */
    public final void clearTasks()
    {
        // Each queue is cancelled before the map is emptied. A later startRefresh for any root
        // then builds a fresh queue.
        synchronized (this) {
            for (Iterator/*<Path>*/ i = cache.keySet().iterator(); i.hasNext(); )
                ((SerialTaskQueue) cache.get(i.next())).cancel();
            cache.clear();
        }
    }

    private boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Adds a {@link ObjectChangeListener} that is notified whenever the cache configuration changes or when the status has changed.
     */
    public final void addRefreshListener(final @NotNull ObjectChangeListener provider)
    {
        this.refreshListeners.addListener(provider);
    }

    /**
     * Cancels the cached entry for the root but leaves it in the map. It then runs the task
     * synchronously on the calling thread with no output and no progress monitor.
     */
    final void doRefresh(final GraphProvider currentRepository, final @NotNull HostingDataTask task)
    {
        final Path repositoryRoot = currentRepository.getRepository().getRootPath();

        /*
         * Cancel the current handle for the repository, if one exists.
         */
        synchronized (this) {
            final TaskHandle handle = (TaskHandle) cache.get(repositoryRoot);
            if (handle != null)
                handle.cancel();
        }

        try {
            task.execute(Outputs.NONE, ProgressMonitor.NONE);
        } catch (final MissingCredentialsException e) {
            // The checked credentials exception is rethrown wrapped in WrappedException, so
            // callers of doRefresh do not declare it.
            throw new WrappedException(e);
        }
    }

    /**
     * Removes and cancels the root's queue; a root without a queue is a no-op. updateProvider
     * calls this when the current repository loses its provider.
     */
    public final synchronized void cancelTask(final Path path)
    {
        final TaskHandle handle = (TaskHandle) cache.remove(path);
        if (handle != null)
            handle.cancel();
    }

    /**
     * Does nothing when there is no current repository. Otherwise the loading argument becomes
     * startRefresh's force flag.
     */
    final void setLoading(final boolean loading)
    {
        final GraphProvider currentRepository = getCurrentRepository();
        if (currentRepository == null)
            return;

        startRefresh(currentRepository, loading);
    }

    /**
     * Chooses the icon in priority order. Without provider icons it returns the no-provider image;
     * a page-limit message gives the error image; no incomplete flags gives the default image;
     * anything else gives the warning image. Example: a null message with pagesIncomplete true
     * returns the warning image.
     */
    @Nullable
    final synchronized Image getStatusIcon()
    {
        final ProviderIcons provider = this.provider != null
                ? this.provider.getIcons()
                : null;
        if (provider == null)
            return Icons.getNoProviderImage();

        if (this.provider == null && !isEnabled())
            return provider.getDefaultImage();

        if (this.pageLimitMessage != null)
            return provider.getErrorImage();

        if (!this.pagesIncomplete && !this.commentsIncomplete)
            return provider.getDefaultImage();

        return provider.getWarningImage();
    }

    /**
     * With a provider, the text is chosen in this order: the override, the page-limit message, the
     * pages hint, the comments hint, then the generic refresh text naming the provider type.
     * Without a provider, it returns a configuration hint when some filter matched the remotes,
     * and the empty string otherwise.
     */
    @NotNull
    final synchronized String getStatusText()
    {
        if (this.provider != null) {
            if (this.statusOverride != null) {
                return this.statusOverride;
            }

            if (this.pageLimitMessage != null) {
                return this.pageLimitMessage;
            }

            if (this.pagesIncomplete) {
                return "Not all " + this.provider.getType().getItemsName() + " have been read. Consider to increase the page limit in the Preferences, section Low-Level Properties.";
            }

            if (this.commentsIncomplete) {
                return "Not all comments have been read. Consider to increase the page limit in the Preferences, section Low-Level Properties.";
            }

            return "Refresh information from " + this.provider.getType().getName() + ".";
        }

        final boolean enabled = this.isEnabled();
        if (enabled) {
            return "Hosting provider is not configured for the current repository. Go to the Preferences to add a configuration.";
        }

        return "";
    }

    final synchronized boolean isLoading()
    {
        return this.loadingCount > 0;
    }

    /**
     * The argument order puts commentsIncomplete before pagesIncomplete. All three fields are
     * replaced under the monitor, so the synchronized getters never see a mix of old and new
     * values.
     */
    public final void setPageStatus(final @Nullable String pageLimitMessage, final boolean commentsIncomplete, final boolean pagesIncomplete)
    {
        synchronized (this) {
            this.pageLimitMessage = pageLimitMessage;
            this.pagesIncomplete = pagesIncomplete;
            this.commentsIncomplete = commentsIncomplete;
        }

        notifyListeners();
    }

    /**
     * A null result makes refreshIfAffected and setLoading do nothing. refresh then only clears
     * the provider state.
     */
    @Nullable
    protected abstract GraphProvider getCurrentRepository();

    /**
     * Called under the instance monitor from refreshIfNeeded and updateProvider. A null result
     * means the repository has no hosting provider.
     */
    protected abstract CommentSupport findProvider(final @NotNull GraphProvider gitRepository);

    /**
     * Creates a {@link HostingDataTask} for the given repository.
     *
     * @return the {@link HostingDataTask}, or {@code null} if no loading is required.
     */
    @Nullable
    protected abstract HostingDataTask createTask(
            @NotNull GraphProvider currentRepository,
            boolean force,
            @Nullable Set/*<VcLinePathEx>*/ pathFilter,
            @NotNull CommentSupport provider,
            @NotNull ServiceLocator repository
    );

    /**
     * Updates the provider state first, so listeners learn of a change even when no task is
     * started. It then starts a refresh only if one is needed, without force.
     */
    protected final void refresh(final @Nullable GraphProvider currentRepository)
    {
        updateProvider(currentRepository);
        refreshIfNeeded(currentRepository, false);
    }

    private void refreshIfNeeded(final @Nullable GraphProvider currentRepository, final boolean force)
    {
        if (currentRepository == null)
            return;

        synchronized (this) {
            final CommentSupport provider = findProvider(currentRepository);
            if (provider == null)
                return;

            final RootedRepository repository = currentRepository.getRepository();
            final Path repositoryRoot = repository.getRootPath();
            SerialTaskQueue queue = (SerialTaskQueue) cache.get(repositoryRoot);
            // A refresh is skipped only when the root already has a queue and either the provider
            // reports the data as loaded or the queue is busy. Example: with no queue yet, the
            // refresh starts even if the data is loaded.
            if (queue != null && (provider.isLoaded(repository) || queue.isBusy()))
                return;
        }

        startRefresh(currentRepository, force);
    }

    private void startRefresh(final @NotNull GraphProvider currentRepository, final boolean force)
    {
        ResourceManager.checkThread();

        final Path repositoryRoot = currentRepository.getRepository().getRootPath();

        /*
         * Create task queue for the repository, if one doesn't exist yet.
         */
        synchronized (this) {
            // Creates the root's queue on first use, backed by the service locator's executor.
            // Later refreshes of the same root reuse that queue.
            if (cache.get(repositoryRoot) == null)
                cache.put(repositoryRoot, new SerialTaskQueue(this.repository.getExecutor()));
        }

        // If no provider results, nothing is enqueued. If this call also changed the stored state,
        // updateProvider has already cancelled and removed the queue created just above.
        final CommentSupport provider = updateProvider(currentRepository);
        if (provider == null)
            return;

        final ProviderRefreshTask task = new ProviderRefreshTask(this, currentRepository, force, provider);

        final SerialTaskQueue queue = (SerialTaskQueue) cache.get(repositoryRoot);
        queue.enqueue(task);
    }

    /**
     * Each false must follow an earlier true. Assertions.check is given the requirement that the
     * count is positive before it is decremented.
     */
    void updateLoadingCount(final boolean loading)
    {
        synchronized (this) {
            if (loading)
                loadingCount++;
            else {
                Assertions.check(loadingCount > 0);
                loadingCount--;
            }
        }

        notifyListeners();
    }

    /**
     * A non-null override replaces getStatusText's result only while a provider is configured.
     * Passing null restores the normal text.
     */
    void setStatusOverride(final @Nullable String statusOverride)
    {
        synchronized (this) {
            this.statusOverride = statusOverride;
        }

        notifyListeners();
    }

    @Nullable
    private synchronized CommentSupport updateProvider(final @Nullable GraphProvider gitRepository)
    {
        // Returns the provider for the repository, or null when the feature is off, no repository
        // is given, or the hosting provider integration is disabled.
        final RootedRepository currentRef = gitRepository != null
                ? gitRepository.getRepository()
                : null;

        CommentSupport filter = null;
        boolean enabled = false;

        // The provider is looked up only when the feature is on, a repository is given and the
        // locator's task queue is active. Otherwise filter stays null and enabled stays false.
        if (this.hasProvider && gitRepository != null && this.repository.getTaskQueue().isActive()) {
            filter = findProvider(gitRepository);

            for (Iterator/*<CommentSupport>*/ i = this.filters.iterator(); i.hasNext(); ) {
                final CommentSupport ref = (CommentSupport) i.next();
                // enabled turns true if any configured filter matches the repository's remotes,
                // whether or not findProvider returned a provider.
                enabled |= ref.matches(gitRepository.getRemotes());
            }
        }

        // An unchanged repository, provider and enabled flag return early without firing any
        // listener.
        if (ClientConfig.areEqual(currentRef, this.currentRef)
                && filter == this.provider
                && enabled == this.enabled)
            return filter;

        this.currentRef = currentRef;
        this.provider = filter;
        this.enabled = enabled;

        // Losing the provider while a repository is current cancels and removes that repository's
        // queue.
        if (filter == null && currentRef != null)
            cancelTask(currentRef.getRootPath());

        // Both listener groups are notified here, while the monitor of this synchronized method is
        // still held.
        this.listeners.fireChanged(this);
        this.refreshListeners.fireChanged(this);

        return filter;
    }

    private void notifyListeners()
    {
        this.refreshListeners.fireChanged(this);
    }

}
