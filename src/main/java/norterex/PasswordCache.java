package norterex;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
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
    private final Set<Repository2> repositories = Collections.newSetFromMap(new WeakHashMap<>());

    public PasswordCache(@NotNull Supplier<Path> gitExecutable, @NotNull PreferencesAccess preferences) {
        this.gitExecutable = gitExecutable;
        this.preferences = preferences;
    }

    /**
     * A repository of the directory opened anew with the file filters of the configured Git
     * executable: a repository reads through a single object reader, so two users never share one.
     */
    @Override
    @NotNull
    public synchronized Repository2 getRepository(@NotNull Path directory) {
        final Repository2 repository = new Repository2(directory, this, CgGitExecutable.getFileFilters(gitExecutable.get()), IndexStateReader.DEFAULT);
        repositories.add(repository);
        return repository;
    }

    @Override
    public synchronized void unregister(@NotNull Repository2 repository) {
        repositories.remove(repository);
        repository.closeCache();
    }

    /** Closes the open repositories' caches, and with them their pack files; each reopens on use. */
    @Override
    public synchronized void closePacks() {
        for (Repository2 repository : repositories) {
            repository.closeCache();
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
