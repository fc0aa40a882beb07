package norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.git.core.executable.CgGitExecutable;

/**
 * Creates the Git executables of a repository context.
 */
public interface ExecutableFactory {
    /** runAsRoot runs the commands with elevated privileges. */
    @NotNull
    CgGitExecutable create(boolean runAsRoot, @NotNull LaunchContext launchContext);
}
