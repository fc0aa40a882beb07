package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Scans the working trees of a repository tab's repositories in the background.
 */
public final class RepoScanner {

    /**
     * The background scan; disposing it stops further scanning.
     */
    public static final class ScanJob {
        private volatile boolean disposed;

        public boolean isDisposed() {
            return disposed;
        }

        public void dispose() {
            disposed = true;
        }
    }

    private final ScanJob scanJob = new ScanJob();

    public RepoScanner(@NotNull RepoLoader loader, @NotNull Object repoContext, @NotNull Object executableFactory, @NotNull Object commandRunner,
                       @NotNull Object view, @NotNull Object repoSettings, @NotNull Object settings, @NotNull Object appContext) {
    }

    @NotNull
    public ScanJob getScanJob() {
        return scanJob;
    }
}
