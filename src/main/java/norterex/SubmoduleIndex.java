package norterex;

import com.miratra.git.core.executable.GitExecutable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The submodules registered in the working tree of a repository.
 */
public class SubmoduleIndex extends RepositoryGitCommand {

    public SubmoduleIndex(@NotNull RootedRepository context, @NotNull GitExecutable executable) {
        super(context, executable);
    }

    /**
     * Brings the configured submodule URLs up to date with .gitmodules.
     */
    public void prepare(@NotNull CommandListener listener) throws OperationFailedException {
        runCommand("submodule", Arrays.asList("sync", "--quiet"), listener);
    }

    /**
     * Marks the submodule active or inactive (submodule.&lt;name&gt;.active).
     */
    public void setActive(@NotNull RepoPath path, boolean active) throws OperationFailedException {
        final String name = findName(this, path);
        if (name == null) {
            throw new OperationFailedException("Submodule '" + path + "' not found.");
        }
        runCommand("config", Arrays.asList("submodule." + name + ".active", String.valueOf(active)), CommandListener.NONE);
    }

    /**
     * Unregisters the submodule from the repository's configuration and empties its directory.
     */
    public void deinit(@NotNull RepoPath path, @NotNull CommandListener listener) throws OperationFailedException {
        runCommand("submodule", Arrays.asList("deinit", "-f", "--", path.getUnrootedPath()), listener);
    }

    /**
     * The name under which .gitmodules registers the submodule at the path, or null.
     */
    @Nullable
    static String findName(@NotNull RepositoryGitCommand command, @NotNull RepoPath path) throws OperationFailedException {
        final List<String> lines = new ArrayList<>();
        final CommandListener collector = new CommandOutputRecorder(CommandListener.NONE) {
            @Override
            public void onOutputLine(@NotNull String line) {
                lines.add(line);
            }
        };
        // exit code 1: no submodule in .gitmodules at all
        command.execute("config", Arrays.asList("-f", ".gitmodules", "--get-regexp", "^submodule\\..*\\.path$"), null, collector,
                        false, null, new int[] {1}, null);
        final String wanted = path.getUnrootedPath();
        for (final String line : lines) {
            final int space = line.indexOf(' ');
            if (space > 0 && line.substring(space + 1).equals(wanted)) {
                final String key = line.substring(0, space);
                return key.substring("submodule.".length(), key.length() - ".path".length());
            }
        }
        return null;
    }
}
