package norterex;

import java.nio.file.Path;
import java.util.Arrays;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;

/**
 * Writes settings of a repository into its Git configuration.
 */
public final class ConfigTransaction extends PathGitCommand {

    public ConfigTransaction(@NotNull Path repoPath, @NotNull GitExecutable executable) {
        super(repoPath, executable);
    }

    /**
     * Stores the URL of the remote under the remote's name.
     */
    public void updateBranch(@NotNull LocalBranchData remote, @NotNull CommandListener listener, @NotNull ProgressDisplay progress) throws OperationFailedException {
        String name = remote.getName();
        progress.setText("Configuring remote '" + name + "'");
        run("config", Arrays.asList("remote." + name + ".url", remote.getRemoteSettings().getRemoteUrl().toString()), listener);
    }
}
