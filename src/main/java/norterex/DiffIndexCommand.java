package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.miratra.q.io.ProcessException;
import org.jetbrains.annotations.NotNull;

/**
 * "git diff-index" of a commit against the working tree, or with cached set against the index.
 * With exit code set, differences end the command with a non-zero exit code, which execute
 * reports as ProcessExitException.
 */
public class DiffIndexCommand {

    @NotNull
    private final String gitExecutable;
    @NotNull
    private final File directory;
    @NotNull
    private final String treeish;
    private boolean cached;
    private boolean quiet;
    private boolean exitCode;

    public DiffIndexCommand(@NotNull String gitExecutable, @NotNull File directory, @NotNull CommitTarget target) {
        this.gitExecutable = gitExecutable;
        this.directory = directory;
        this.treeish = target.isSymbolic() ? target.getTarget().getName() : String.valueOf(target.getTargetId());
    }

    @NotNull
    public DiffIndexCommand setCached(boolean cached) {
        this.cached = cached;
        return this;
    }

    @NotNull
    public DiffIndexCommand setQuiet(boolean quiet) {
        this.quiet = quiet;
        return this;
    }

    @NotNull
    public DiffIndexCommand setExitCode(boolean exitCode) {
        this.exitCode = exitCode;
        return this;
    }

    public void execute() throws ProcessException {
        final List<String> command = new ArrayList<>();
        command.add(gitExecutable);
        command.add("diff-index");
        if (cached) {
            command.add("--cached");
        }
        if (quiet) {
            command.add("--quiet");
        }
        if (exitCode) {
            command.add("--exit-code");
        }
        command.add(treeish);
        DiffCommand.run(command, directory);
    }
}
