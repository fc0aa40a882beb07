package norterex;

import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The hosting refresh of a log window: reads the data of the window's repository (e.g. its open
 * pull requests) from the provider that accepted it, queued per repository root on the hosting
 * executor, and again when the repository's remotes are refreshed or the reviews are synchronized.
 */
final class LogHostingRefresh extends AbstractRefreshCache implements CommentModeSettings, ReviewSource {
    @NotNull
    private final ProviderView providers;
    @NotNull
    private final ExtendedClientEnvironmentFactory environments;
    @NotNull
    private final DialogParent dialogParent;
    @NotNull
    private final ViewBase window;
    @Nullable
    private volatile GraphProvider currentRepository;
    /** Whether closed pull requests are read too; none until the window's review gives its switch. */
    @NotNull
    private volatile BooleanSupplier showClosed = () -> false;
    /** The last failure of a read told to the user. */
    @Nullable
    private String toldFailure;

    LogHostingRefresh(@NotNull RepositoryRouter providers, @NotNull ServiceLocator services, @NotNull ExtendedClientEnvironmentFactory environments,
                      @NotNull DialogParent dialogParent, @NotNull ViewBase window) {
        super(providers.getHandlers(), services, true);
        this.providers = providers;
        this.environments = environments;
        this.dialogParent = dialogParent;
        this.window = window;
    }

    /**
     * The repository the window shows now, built anew (e.g. by Log > Refresh): its data is read
     * again.
     */
    void refreshFor(@NotNull GraphProvider repository) {
        currentRepository = repository;
        setLoading(true);
    }

    /**
     * Show Closed Pull Requests: the switch is the review's; when it is switched, the data is read
     * again.
     */
    void setShowClosed(@NotNull BooleanSupplier showClosed) {
        this.showClosed = showClosed;
    }

    @Override
    public boolean isShowClosed() {
        return showClosed.getAsBoolean();
    }

    /**
     * Synchronize: the data of the current repository is read again.
     */
    @Override
    public void synchronize() {
        setLoading(true);
    }

    /**
     * A read that failed (e.g. for an account without a token or password) is told to the user,
     * each failure once.
     */
    @Override
    void setStatusOverride(@Nullable String failure) {
        super.setStatusOverride(failure);
        synchronized (this) {
            if (failure == null || failure.equals(toldFailure)) {
                return;
            }
            toldFailure = failure;
        }
        UiThread.execute(() -> Dialogs.showWarning(null, "Hosting Provider", failure, null, false, dialogParent), window);
    }

    @Override
    public boolean isDisposed() {
        return window.isDisposed();
    }

    @Nullable
    @Override
    protected GraphProvider getCurrentRepository() {
        return currentRepository;
    }

    @Nullable
    @Override
    protected CommentSupport findProvider(@NotNull GraphProvider gitRepository) {
        final ProviderView handler = providers.getHandler(gitRepository.getRepository());
        return handler instanceof CommentSupport ? (CommentSupport) handler : null;
    }

    @Nullable
    @Override
    protected HostingDataTask createTask(@NotNull GraphProvider currentRepository, boolean force, @Nullable Set pathFilter,
                                         @NotNull CommentSupport provider, @NotNull ServiceLocator repository) {
        if (!(provider instanceof AbstractPullRequestHosting)) {
            return null;
        }
        final CommentTask task = ((AbstractPullRequestHosting) provider).findSourceFor(currentRepository, force, pathFilter, environments, this, repository, dialogParent);
        return task instanceof HostingDataTask ? (HostingDataTask) task : null;
    }

    /**
     * Remotes of the current repository were refreshed: its data is read again.
     */
    @Override
    public void refreshNow(@NotNull Set remotes) {
        final GraphProvider current = currentRepository;
        if (current != null && !remotes.isEmpty()) {
            UiThread.execute(() -> setLoading(true), window);
        }
    }
}
