package norterex;

import com.miratra.git.core.executable.CgGitExecutable;
import org.jetbrains.annotations.NotNull;

/**
 * Gives access to the git-svn repository of a working copy, opened on first use.
 */
public interface SvnRepositoryHolder {

    /**
     * Whether the Git executable can serve an SVN working copy; its gitlink handling needs Git
     * 1.7.2 or newer. An executable whose version cannot be told is not supported.
     */
    static boolean isVersionSupported(@NotNull CgGitExecutable executable) {
        try {
            return ToolVersion.isAtLeast(executable.getVersion(), "1.7.2");
        } catch (OperationFailedException e) {
            return false;
        }
    }

    @NotNull
    GitSvnRepository getSvnRepository() throws OperationFailedException;
}
