package norterex;

import java.nio.file.Path;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.q.io.FileSystemAccess;
import org.jetbrains.annotations.NotNull;

/**
 * Offers the parts of a client environment that a working tree scan needs: the Git executable, the
 * file system and the repositories opened during the scan.
 */
public final class EnvironmentAdapter implements GitCredentials {
    @NotNull
    private final ClientEnvironmentConfig environment;

    public EnvironmentAdapter(@NotNull ClientEnvironmentConfig environment) {
        this.environment = environment;
    }

    /** The file system settings of the Git executable, used to open the scanned repositories. */
    @Override
    @NotNull
    public FileFilters getCache() {
        return environment.getGitExecutable().getConfig();
    }

    @NotNull
    public CgGitExecutable getGitExecutable() {
        return environment.getGitExecutable();
    }

    @NotNull
    public FileSystemAccess getFileSystem() {
        return environment.getFileSystem();
    }

    @NotNull
    public DirectoryProvider getPool() {
        return environment.getPool();
    }

    @NotNull
    public Path getRootPath() {
        return environment.getRootPath();
    }
}
