/*
 * Builds and runs a git diff command line in the given directory. The setters switch flags and
 * return this for chaining. execute puts the executable, the subcommand and the flags in order,
 * and run starts the process and turns any non-zero exit status into an exception. Subclasses add
 * flags by overriding addOptions.
 */
package norterex;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.miratra.q.io.ProcessException;
import com.miratra.q.io.ProcessRunner;
import org.jetbrains.annotations.NotNull;

/**
 * "git diff" of the working tree against the index. With exit code set, differences end the
 * command with a non-zero exit code, which execute reports as ProcessExitException.
 */
public class DiffCommand {

    @NotNull
    private final String gitExecutable;
    @NotNull
    private final File directory;
    private boolean quiet;
    private boolean exitCode;

    public DiffCommand(@NotNull String gitExecutable, @NotNull File directory) {
        this.gitExecutable = gitExecutable;
        this.directory = directory;
    }

    @NotNull
    public DiffCommand setQuiet(boolean quiet) {
        this.quiet = quiet;
        return this;
    }

    @NotNull
    public DiffCommand setExitCode(boolean exitCode) {
        this.exitCode = exitCode;
        return this;
    }

    public void execute() throws ProcessException {
        final List<String> command = new ArrayList<>();
        command.add(gitExecutable);
        command.add("diff");
        addOptions(command);
        run(command, directory);
    }

    /**
     * Flags follow the subcommand, --quiet before --exit-code; an override that skips super drops
     * both.
     */
    protected void addOptions(@NotNull List<String> command) {
        if (quiet) {
            command.add("--quiet");
        }
        if (exitCode) {
            command.add("--exit-code");
        }
    }

    static void run(@NotNull List<String> command, @NotNull File directory) throws ProcessException {
        final int code = ProcessRunner.run(command, null, directory.toPath(), (OutputStream) null, (OutputStream) null,
                null, false, null, null, null);
        // Any non-zero status counts as failure here, so with --exit-code a diff that finds
        // changes surfaces as ProcessExitException carrying the code.
        if (code != 0) {
            throw new ProcessExitException(code, String.join(" ", command) + " finished with exit code " + code);
        }
    }
}
