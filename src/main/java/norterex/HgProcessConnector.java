package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.miratra.q.io.TempFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the sessions of the repositories a {@link RepositoryPool} hands out: each command of a
 * session runs the Mercurial executable ("hg" on the PATH when none is configured) in the
 * repository's root directory. Before each command the session's listener may check the
 * executable; the session's process options set up the environment and -config values.
 */
public final class HgProcessConnector extends Connector {
    @NotNull
    private final Supplier<Path> executable;
    @NotNull
    private final BackgroundContext executor;

    /**
     * @param executable the configured Mercurial executable, read anew for each session; null runs
     *                   "hg" from the PATH
     * @param executor   runs the version checks of the executable
     */
    public HgProcessConnector(@NotNull Supplier<Path> executable, @NotNull BackgroundContext executor) {
        this.executable = executable;
        this.executor = executor;
    }

    @Override
    public TempFileSystem getFileSystem() {
        return TempDirectory.getTempFileSystem();
    }

    @NotNull
    @Override
    protected CommandSession openSession(@NotNull Path path, @Nullable HgExecutableCheck listener, @Nullable GitProcessOptions options) {
        return new ProcessSession(executable.get(), path, listener, options);
    }

    private final class ProcessSession implements CommandSession {
        @Nullable
        private final Path executable;
        @NotNull
        private final Path root;
        @Nullable
        private final HgExecutableCheck listener;
        @Nullable
        private final GitProcessOptions options;

        ProcessSession(@Nullable Path executable, @NotNull Path root, @Nullable HgExecutableCheck listener, @Nullable GitProcessOptions options) {
            this.executable = executable;
            this.root = root;
            this.listener = listener;
            this.options = options;
        }

        /**
         * Runs "hg command arguments" in the root and hands the streams to the callback; a failure
         * to run the process or of the callback is thrown as an OperationFailedException.
         */
        @Override
        public Object execute(@NotNull String command, @NotNull List arguments, @NotNull OutputCallback callback) {
            if (listener != null) {
                listener.executeCommand(new ExecutableCheck(executable, executor));
            }
            final List<String> commandLine = new ArrayList<>();
            commandLine.add(executable != null ? executable.toString() : "hg");
            final Map<String, Object> config = new LinkedHashMap<>();
            if (options != null) {
                options.collectConfig(config);
            }
            for (Map.Entry<String, Object> entry : config.entrySet()) {
                commandLine.add("--config");
                commandLine.add(entry.getKey() + "=" + entry.getValue());
            }
            commandLine.add(command);
            for (Object argument : arguments) {
                commandLine.add(String.valueOf(argument));
            }
            final ProcessBuilder builder = new ProcessBuilder(commandLine).directory(root.toFile());
            if (options != null) {
                options.applyTo(builder.environment());
            }
            final Process process;
            try {
                process = builder.start();
            }
            catch (IOException e) {
                if (options != null) {
                    options.finish(ExecutionStatus.failure_other);
                }
                throw new OperationFailedException("Mercurial could not be started: " + e.getMessage(), e);
            }
            boolean success = false;
            try (InputStream stdout = process.getInputStream(); InputStream stderr = process.getErrorStream()) {
                process.getOutputStream().close();
                final Object result = callback.process(stdout, stderr);
                success = process.waitFor() == 0;
                return result;
            }
            catch (IOException e) {
                throw new OperationFailedException("Mercurial failed: " + e.getMessage(), e);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new OperationFailedException("Mercurial was interrupted.", e);
            }
            finally {
                process.destroy();
                if (options != null) {
                    options.finish(success ? ExecutionStatus.success : ExecutionStatus.failure_other);
                }
            }
        }

        /** Every process of the session has ended when its command returned. */
        @Override
        public void close() {
        }
    }
}
