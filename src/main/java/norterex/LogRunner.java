/*
 * Binds one repository to the service options so a log can be run later. execute passes the
 * repository and the caller's listener to the options' log call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A log run over one repository, with the options of the services.
 */
public final class LogRunner {
    @NotNull
    private final LocalHgRepository repository;
    @NotNull
    private final ServiceOptions options;

    private LogRunner(@NotNull LocalHgRepository repository, @NotNull ServiceOptions options) {
        this.repository = repository;
        this.options = options;
    }

    /**
     * Only builds the runner; nothing runs until execute.
     */
    @NotNull
    public static LogRunner start(@NotNull LocalHgRepository repository, @NotNull ServiceOptions options) {
        return new LogRunner(repository, options);
    }

    /**
     * Each call starts a new log call. A failure reaches the caller as OperationFailedException.
     */
    public void execute(@NotNull LogEventListener listener) throws OperationFailedException {
        options.log(repository, listener);
    }
}
