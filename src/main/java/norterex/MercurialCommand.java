/*
 * Checks that a remote Mercurial repository can be reached by running "hg identify" on it as a
 * child process. The constructor fixes the hg executable; run builds the command, shows the
 * listener a display form of it, starts the process and reads its output on a second thread while
 * the calling thread polls for cancellation. A nonzero exit passes the output to the listener and
 * fails the operation with it.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Runs Mercurial against a remote repository to see that it can be reached.
 */
public final class MercurialCommand {

    @NotNull
    private final Path executable;

    public MercurialCommand(@NotNull Path executable) {
        this.executable = executable;
    }

    /**
     * Runs "hg identify" on the remote; fails with the error output of hg when it cannot be
     * reached.
     */
    public void run(@NotNull RemoteUri remote, @NotNull CommandListener listener, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        final List<String> command = new ArrayList<>();
        command.add(executable.toString());
        command.add("identify");
        command.add("--noninteractive");
        command.add(remote.toUrlString(true));

        // The listener sees the remote's display string in place of the URL string hg is given;
        // only the last argument differs.
        final List<String> shown = new ArrayList<>(command);
        shown.set(shown.size() - 1, remote.toDisplayString(false));
        listener.showExecutedCommand(null, shown);

        final Process process;
        try {
            // With the error stream merged into the output, the single reader gets both, and hg
            // cannot stall on a full, unread error pipe.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new OperationFailedException("Could not run Mercurial (" + executable + ").", e);
        }
        try {
            // Closing stdin gives hg end of input at once if it tries to read.
            process.getOutputStream().close();
            // Draining the output on its own thread keeps hg from blocking on a full pipe while
            // this thread checks the monitor every 100 ms.
            final FutureTask<String> reading = new FutureTask<>(() -> readAll(process.getInputStream()));
            new Thread(reading, "hg output").start();
            while (!process.waitFor(100, TimeUnit.MILLISECONDS)) {
                if (monitor.isCancelled()) {
                    process.destroy();
                    throw new OperationFailedException("Cancelled.");
                }
            }
            // Waits until the reader has reached the end of the stream.
            final String output = reading.get();
            if (process.exitValue() != 0) {
                listener.onError(output);
                throw new OperationFailedException("Mercurial cannot reach " + remote.toDisplayString(false) + ".", output.trim());
            }
        } catch (IOException e) {
            throw new OperationFailedException(e);
        } catch (ExecutionException e) {
            throw new OperationFailedException(e);
        } catch (InterruptedException e) {
            process.destroy();
            // Restores the interrupt flag so callers still see the interruption.
            Thread.currentThread().interrupt();
            throw new OperationFailedException(e);
        }
    }

    @NotNull
    private static String readAll(@NotNull InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
