package norterex;

import java.nio.file.Path;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.q.io.FileSystemAccess;

import org.jetbrains.annotations.NotNull;

/**
 * The client environment configuration a repository context builds: the executable, where
 * temporary files go, the root path, the directory options (the repository pool) and the process
 * environment, whose SVN options answer Subversion's authentication questions.
 */
public final class EnvironmentConfig extends ClientEnvironmentConfig {
    private final DirectoryOptions directoryOptions;
    private final GitEnvironment environment;

    public EnvironmentConfig(@NotNull CgGitExecutable executable, @NotNull FileSystemAccess fileSystem, @NotNull Path rootPath,
                             @NotNull DirectoryOptions directoryOptions, @NotNull GitEnvironment environment) {
        super(executable, fileSystem, rootPath, directoryOptions, environment.getSvnOptions());
        this.directoryOptions = directoryOptions;
        this.environment = environment;
    }

    @NotNull
    public CgGitExecutable getExecutable() {
        return getGitExecutable();
    }

    @NotNull
    public DirectoryOptions getDirectoryOptions() {
        return directoryOptions;
    }

    @NotNull
    public GitEnvironment getEnvironment() {
        return environment;
    }
}
