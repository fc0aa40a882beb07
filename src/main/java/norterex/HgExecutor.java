package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.q.io.ProcessCancelledException;
import com.miratra.q.io.ProcessException;
import com.miratra.q.io.ProcessRunner;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the Mercurial executable for one repository: each command runs {@code hg <command> <args>}
 * in the repository's root directory, with the streams the command gives.
 */
public final class HgExecutor implements GitExecutor {

    @Nullable
    private final Path executable;
    @NotNull
    private final Path directory;

    /**
     * @param executable the Mercurial executable; null runs the "hg" found on the PATH
     * @param directory  the root directory of the repository the commands run in
     */
    public HgExecutor(@Nullable Path executable, @NotNull Path directory) {
        this.executable = executable;
        this.directory = directory;
    }

    @NotNull
    public Path getDirectory() {
        return directory;
    }

    @Override
    public int execute(@NotNull String command, @NotNull List<String> args, @NotNull ProcessStreams streams,
                       @NotNull ErrorHandling errorHandling, @Nullable ProgressMonitor monitor) throws OperationFailedException {
        final List<String> commandLine = new ArrayList<>();
        commandLine.add(executable != null ? executable.toString() : "hg");
        commandLine.add(command);
        commandLine.addAll(args);
        errorHandling.showExecutedCommand(directory, commandLine);
        try {
            return ProcessRunner.run(commandLine, null, directory, streams.stdout(), streams.stderr(), streams.stdin(),
                                     false, null, monitor != null ? monitor::isCancelled : null, null);
        } catch (ProcessCancelledException e) {
            // cancelled (its window closed): logged, not reported as a failure
            throw new CancelledException(e);
        } catch (ProcessException e) {
            throw new OperationFailedException(e.getMessage(), e);
        }
    }
}
