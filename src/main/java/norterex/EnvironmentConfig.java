package norterex;

import java.util.List;
import java.util.Map;

import com.miratra.git.core.executable.CgGitExecutable;

import org.jetbrains.annotations.NotNull;

/**
 * Everything a Git command of a repository context runs with: the executable, the default
 * configuration values and options, the directory options and the environment.
 */
public final class EnvironmentConfig {
    private final CgGitExecutable executable;
    private final Map<String, String> defaultConfig;
    private final List<String> defaultOptions;
    private final DirectoryOptions directoryOptions;
    private final GitEnvironment environment;

    public EnvironmentConfig(@NotNull CgGitExecutable executable, @NotNull Map<String, String> defaultConfig, @NotNull List<String> defaultOptions,
                             @NotNull DirectoryOptions directoryOptions, @NotNull GitEnvironment environment) {
        this.executable = executable;
        this.defaultConfig = defaultConfig;
        this.defaultOptions = defaultOptions;
        this.directoryOptions = directoryOptions;
        this.environment = environment;
    }

    @NotNull
    public CgGitExecutable getExecutable() {
        return executable;
    }

    @NotNull
    public Map<String, String> getDefaultConfig() {
        return defaultConfig;
    }

    @NotNull
    public List<String> getDefaultOptions() {
        return defaultOptions;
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
