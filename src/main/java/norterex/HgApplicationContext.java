package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.ApplicationSettings;
import com.miratra.norterex.RepoContext;

/**
 * What the application hands the Mercurial windows: the repositories are opened from one pool,
 * one holder per repository at a time, and the commands run the configured Mercurial executable
 * ("hg" on the PATH when none is configured). The log and blame windows of a repository get its
 * {@link #getHistoryContext history context}; the settings and services of the application they
 * use are those the Git windows use too.
 */
public final class HgApplicationContext implements ContextFactory, HgSessions {
    @NotNull
    private final ApplicationSettings settings;
    @NotNull
    private final RepoContext gitContext;
    @NotNull
    private final Repository4 executor;
    @NotNull
    private final AppContext.Notices notices;
    @NotNull
    private final RepositoryPool pool;
    /** The repositories whose history the windows showed, in the order they were first shown. */
    private final Set<Repository7> repositories = new LinkedHashSet<>();

    public HgApplicationContext(@NotNull ApplicationSettings settings, @NotNull RepoContext gitContext, @NotNull Repository4 executor,
                                @NotNull AppContext.Notices notices) {
        this.settings = settings;
        this.gitContext = gitContext;
        this.executor = executor;
        this.notices = notices;
        this.pool = new RepositoryPool(new HgProcessConnector(this::getHgExecutable, executor));
    }

    /** The Mercurial executable that is configured; null runs the "hg" found on the PATH. */
    @Nullable
    public Path getHgExecutable() {
        return settings.getMainSettings().getHgExecutable().getValue();
    }

    /** Runs the Mercurial commands of the repositories; problems are reported to the dialog parent. */
    @NotNull
    public HgCommandRunner getCommandRunner(@NotNull DialogParent dialogParent) {
        return new HgCommandRunner(pool, getHgExecutable(), dialogParent);
    }

    /** Opens the repository with the priority given as mode (lower numbers go first). */
    @NotNull
    @Override
    public RepositorySession open(@NotNull Repository7 repository, int mode, @NotNull DialogParent languageChoice) {
        return new RepositorySession(repository, getCommandRunner(languageChoice), mode);
    }

    /**
     * A session of the repository the location lies in (the nearest directory upwards that holds
     * a ".hg" directory).
     */
    @NotNull
    @Override
    public RepositorySession open(@NotNull Path location, int priority, @NotNull DialogParent parent) {
        Path root = location.toAbsolutePath();
        while (root != null && !Files.isDirectory(root.resolve(".hg"))) {
            root = root.getParent();
        }
        return new RepositorySession(new FilePath(root != null ? root : location), getCommandRunner(parent), priority);
    }

    /** What the log and blame windows of the repository work with. */
    @NotNull
    public HistoryContext getHistoryContext(@NotNull Repository7 repository) {
        synchronized (repositories) {
            repositories.add(repository);
        }
        return new HgHistoryContext(this, repository);
    }

    /** The repositories whose history was shown. */
    @NotNull
    public Set<Repository7> getRepositories() {
        synchronized (repositories) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(repositories));
        }
    }

    @NotNull
    public ApplicationSettings getSettings() {
        return settings;
    }

    /** The application's Git context, whose settings, menus and tools the Mercurial windows share. */
    @NotNull
    public RepoContext getGitContext() {
        return gitContext;
    }

    /** Runs the background work of the windows. */
    @NotNull
    public Repository4 getExecutor() {
        return executor;
    }

    /** The places where notices appear. */
    @NotNull
    public AppContext.Notices getNotices() {
        return notices;
    }
}
