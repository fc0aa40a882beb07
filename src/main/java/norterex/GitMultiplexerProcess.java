/*
 * Runs a multiplexer listener's command line with Git in the given directory: the first argument
 * is the Git command and the rest are its arguments, and each output line is passed back to the
 * listener. The same listener object is then returned.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the commands of multiplexer listeners with the Git executable in a repository directory.
 */
public final class GitMultiplexerProcess extends PathGitCommand implements MultiplexerProcess {

    public GitMultiplexerProcess(@NotNull Path directory, @NotNull GitExecutable executable) {
        super(directory, executable);
    }

    @NotNull
    @Override
    public <L extends MultiplexerListener<?>> L run(@NotNull L listener) throws OperationFailedException {
        final List<String> arguments = listener.getArguments();
        // An empty argument list fails at get(0) before any command runs; a single argument runs
        // the command with no arguments.
        runCommand(arguments.get(0), arguments.subList(1, arguments.size()), new CommandListener() {
            @Override
            public void showExecutedCommand(@Nullable Path directory, @NotNull List command) {
            }

            @Override
            public void onOutputLine(@NotNull String line) {
                listener.onOutputLine(line);
            }
        });
        return listener;
    }
}
