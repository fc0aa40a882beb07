package norterex;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.norterex.PreferencesAccess;

/**
 * Passwords entered while the application runs, kept in memory only; dispose wipes them. It is
 * also the pool of open repositories (the directory options of the repository contexts).
 */
public final class PasswordCache implements DirectoryOptions, PackRepository {
    private final Supplier<Path> gitExecutable;
    private final PreferencesAccess preferences;
    private final Map<String, char[]> passwords = new HashMap<>();
    /** How long a thread waits for a directory that another one holds, in milliseconds. */
    private static final long LOCK_WAIT = 10_000;
    /** The repositories handed out and not yet handed back, with their directories. */
    private final Map<LocalGitRepository, Path> repositories = new IdentityHashMap<>();
    /** The thread that holds each directory, and how many of the directory's repositories it holds. */
    private final Map<Path, Thread> holders = new HashMap<>();
    private final Map<Path, Integer> holds = new HashMap<>();

    public PasswordCache(@NotNull Supplier<Path> gitExecutable, @NotNull PreferencesAccess preferences) {
        this.gitExecutable = gitExecutable;
        this.preferences = preferences;
    }

    /**
     * A repository of the directory opened anew with the file filters of the configured Git
     * executable: a repository reads through a single object reader, so two users never share one.
     * The directory is locked from here until its repositories are handed back: another thread
     * waits (up to LOCK_WAIT), so a refresh and a command never run in one repository at once; the
     * holding thread may open it again.
     */
    @Override
    @NotNull
    public synchronized LocalGitRepository getRepository(@NotNull Path directory) {
        final Thread current = Thread.currentThread();
        final long end = System.currentTimeMillis() + LOCK_WAIT;
        while (holders.containsKey(directory) && holders.get(directory) != current) {
            final long left = end - System.currentTimeMillis();
            if (left <= 0) {
                // two directories held crosswise must not wait for each other for ever
                LoggerFactory.getLogger("norterex.repositoryPool").warn(directory + " is still held by " + holders.get(directory).getName());
                break;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                current.interrupt();
                break;
            }
        }
        holders.put(directory, current);
        holds.merge(directory, 1, Integer::sum);
        final LocalGitRepository repository;
        try {
            repository = new LocalGitRepository(directory, this, CgGitExecutable.getFileFilters(gitExecutable.get()), IndexStateReader.DEFAULT);
        } catch (RuntimeException | Error e) {
            // a failed open (e.g. an invalid config) leaves no hold behind
            release(directory);
            throw e;
        }
        repositories.put(repository, directory);
        return repository;
    }

    @Override
    public synchronized void unregister(@NotNull LocalGitRepository repository) {
        final Path directory = repositories.remove(repository);
        if (directory != null) {
            release(directory);
        }
        repository.closeCache();
    }

    private void release(@NotNull Path directory) {
        if (holds.merge(directory, -1, Integer::sum) <= 0) {
            holds.remove(directory);
            holders.remove(directory);
            notifyAll();
        }
    }

    /** Logs the directories of the open repositories, which stay open. */
    @Override
    public synchronized void logOpenRepositories() {
        for (Path directory : repositories.values()) {
            LoggerFactory.getLogger("norterex.repositoryPool").debug("Open repository: " + directory);
        }
    }

    /** Overwrites the kept passwords before dropping them. */
    public synchronized void dispose() {
        for (char[] password : passwords.values()) {
            Arrays.fill(password, '\0');
        }
        passwords.clear();
    }
}
