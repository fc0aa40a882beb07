/*
 * Base job that opens a repository client environment from the data source settings and passes it
 * to the subclass's writeIndex together with the stored settings, format and line separator. The
 * environment is closed by try-with-resources. execute is final and returns null on success, so
 * subclasses supply only writeIndex. On every path the finally block applies a full-scan filter
 * operation to the local path and then resets it; when execution did not complete, the monitor is
 * also asked to close.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class ClientEnvironmentTask extends AbstractJob {

    private final DataSource dataSource;
    private final TextDocument settings;
    private final com.miratra.q.io.TextFormat output;
    private final com.miratra.q.io.LineSeparator input;
    private final ClientEnvironmentFactory environmentFactory;
    private final AbstractComparePreview monitor;

    protected abstract void writeIndex(DataSource dataSource, TextDocument settings, com.miratra.q.io.TextFormat output,
            com.miratra.q.io.LineSeparator input, @NotNull RepositoryClientEnvironment environment)
            throws IOException, OperationFailedException;

    protected ClientEnvironmentTask(@NotNull DataSource dataSource, @NotNull TextDocument settings,
            @NotNull com.miratra.q.io.TextFormat output, @NotNull com.miratra.q.io.LineSeparator input, @NotNull ClientEnvironmentFactory environmentFactory,
            @NotNull AbstractComparePreview monitor) {
        this.dataSource = dataSource;
        this.settings = settings;
        this.monitor = monitor;
        this.output = output;
        this.input = input;
        this.environmentFactory = environmentFactory;
    }

    @Nullable
    @Override
    protected final Result execute(@NotNull ProgressDisplay options, @NotNull ProgressMonitor progress)
            throws OperationFailedException {
        boolean completed = false;
        try (RepositoryClientEnvironment environment = environmentFactory.createClientEnvironment(dataSource.getSettings())) {
            writeIndex(dataSource, settings, output, input, environment);
            // Set before the environment is closed, so an IOException thrown while closing is
            // still wrapped but does not count as an incomplete run.
            completed = true;
            return null;
        } catch (IOException e) {
            // IOException from the task or from closing the environment is wrapped, so callers
            // only see OperationFailedException.
            throw new OperationFailedException(e);
        } finally {
            // the monitor is closed only if the execution did not complete
            if (!completed) {
                // Any exception from writeIndex, including unchecked ones, leaves completed false
                // and leads here.
                ResourceManager.runSafely(() -> monitor.applyAction(Mode.CLOSE), monitor);
            }
            // Runs after success and failure alike; apply comes before reset.
            FilterOperation.apply(dataSource.getLocalPath(), ScanMode.FULL);
            FilterOperation.reset();
        }
    }
}
