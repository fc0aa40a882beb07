package norterex;

import com.miratra.norterex.RepoContext;
import com.miratra.q.io.FileSystemAccess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Clone context of a log: the clone runs in the log's session and writes to its output; the
 * cloned repository is opened in the Log window the log belongs to.
 */
final class LogCloneContext implements CloneContext {
    @NotNull
    private final RepoView session;
    @NotNull
    private final OutputLog output;
    @NotNull
    private final PreferencesModel model;
    @NotNull
    private final RepoContext context;
    @NotNull
    private final LogView2 window;
    /** The fetch tracker of the log; null for a window that shows none. */
    @Nullable
    private final DetachedFetchTracker fetchTracker;

    LogCloneContext(@NotNull RepoView session, @NotNull OutputLog output, @NotNull PreferencesModel model, @NotNull RepoContext context, @NotNull LogView2 window,
                    @Nullable DetachedFetchTracker fetchTracker) {
        this.session = session;
        this.output = output;
        this.model = model;
        this.context = context;
        this.window = window;
        this.fetchTracker = fetchTracker;
    }

    @NotNull
    @Override
    public BackgroundContext getActionSet() {
        return session.getActionSet();
    }

    @NotNull
    @Override
    public DialogParent getDialogParent() {
        return session.getDialogParent();
    }

    /** None: a log's session is made without a tracker of detached fetches (see LogView3). */
    @Nullable
    @Override
    public DetachedFetchTracker getDetachedFetchTracker() {
        return fetchTracker;
    }

    @NotNull
    @Override
    public CommandContext getSession() {
        return session;
    }

    @Nullable
    @Override
    public OutputSink findBranch(RefreshOptions task) {
        return output.create(task);
    }

    @NotNull
    @Override
    public ClientEnvironmentFactory getClientEnvironmentFactory() {
        return session.getConfig();
    }

    @NotNull
    @Override
    public ClientEnvironmentConfig getClientEnvironmentConfig(boolean wait) {
        return session.getClientEnvironmentConfig(wait);
    }

    @NotNull
    @Override
    public FileSystemAccess getFileSystem() {
        return getClientEnvironmentConfig(false).getFileSystem();
    }

    @NotNull
    @Override
    public RepoPreferences getPreferences() {
        return context.getContext().getRepository().repositoryOptions();
    }

    @NotNull
    @Override
    public BackgroundContext getRepository() {
        return context.getAppContext();
    }

    @NotNull
    @Override
    public PreferencesModel getPreferencesModel() {
        return model;
    }

    /**
     * Opens the repository (and so its log) in the Log window; while a clone still writes into it,
     * it is opened once the clone has released the directory. A failed clone's deleted directory
     * is not opened.
     */
    @Override
    public void setTarget(@NotNull StoredRepository repository) {
        if (window.getShell().isDisposed()) {
            return;
        }
        final Path path = repository.getPath();
        if (context.getContext().getLogModel().isLocked(path)) {
            window.getShell().getDisplay().timerExec(500, () -> setTarget(repository));
        } else if (Files.isDirectory(path.resolve(".git")) || Files.isRegularFile(path.resolve("HEAD"))) {
            window.addRepositories(Collections.singleton(repository), true, true);
        }
    }
}
