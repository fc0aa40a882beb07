package norterex;

import java.nio.file.Path;

import com.miratra.git.core.executable.CgGitExecutable;
import org.jetbrains.annotations.NotNull;

/**
 * Opens each repository anew, with the configuration of the Git installation in the given
 * directory; nothing is kept open, so an unregistered repository closes its caches.
 */
final class ExecutablePath implements DirectoryProvider {

    @NotNull
    private final Path directory;
    @NotNull
    private final FileFilters fileFilters;

    ExecutablePath(@NotNull Path gitDirectory) {
        this.directory = gitDirectory;
        this.fileFilters = CgGitExecutable.getFileFilters(gitDirectory);
    }

    @Override
    @NotNull
    public LocalGitRepository getRepository(@NotNull Path repositoryDirectory) {
        return new LocalGitRepository(repositoryDirectory, this, fileFilters, IndexStateReader.DEFAULT);
    }

    @Override
    public void unregister(@NotNull LocalGitRepository repository) {
        repository.closeCache();
    }

    @Override
    public String toString() {
        return directory.toString();
    }
}
