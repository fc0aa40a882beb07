package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;

/**
 * Sets or removes the upstream (tracking) branch of a local branch in the Git configuration.
 */
public class UpstreamCommand extends PathGitCommand {
    /** Exit code of "git config --unset" when the key is not set. */
    private static final int KEY_NOT_SET = 5;

    public UpstreamCommand(@NotNull Path repoPath, @NotNull GitExecutable executor) {
        super(repoPath, executor);
    }

    /** Makes the branch track the upstream: "git branch --set-upstream-to". */
    public void set(@NotNull GitRef branch, @NotNull GitRef upstream, @NotNull CommandListener listener) throws OperationFailedException {
        final List<String> args = new ArrayList<>();
        args.add("--set-upstream-to=" + upstream.getFullName());
        args.add(branch.getShortName());
        execute("branch", args, listener);
    }

    /** Removes the branch's remote and merge entries; a branch without them stays as it is. */
    public void unset(@NotNull GitRef branch, @NotNull CommandListener listener) throws OperationFailedException {
        for (String key : new String[]{"remote", "merge"}) {
            final List<String> args = new ArrayList<>();
            args.add("--unset");
            args.add("branch." + branch.getShortName() + "." + key);
            execute("config", args, listener, false, null, new int[]{KEY_NOT_SET}, null);
        }
    }
}
