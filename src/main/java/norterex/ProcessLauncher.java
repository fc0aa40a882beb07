package norterex;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts the processes of a repository context, optionally as a background job ("sudo") that
 * asks nothing of the user, from a window (the launch context). The shared instance starts
 * processes outside any repository context.
 */
public final class ProcessLauncher implements ExtendedClientEnvironmentFactory {
    private static final ProcessLauncher INSTANCE = new ProcessLauncher(null, false, LaunchContexts.getDefault().getLaunchContext());
    @Nullable
    private static volatile Log logger;

    @Nullable
    private final ContextOwner owner;
    private final boolean sudo;
    private final DialogParent launchContext;

    public ProcessLauncher(@Nullable ContextOwner owner, boolean sudo, @NotNull DialogParent launchContext) {
        this.owner = owner;
        this.sudo = sudo;
        this.launchContext = launchContext;
    }

    @NotNull
    public static ProcessLauncher getInstance() {
        return INSTANCE;
    }

    /** Where the started command lines are logged. */
    public static void setLogger(@NotNull Log log) {
        logger = log;
    }

    @Nullable
    public ContextOwner getOwner() {
        return owner;
    }

    public boolean isSudo() {
        return sudo;
    }

    @NotNull
    public DialogParent getLaunchContext() {
        return launchContext;
    }

    /**
     * The client environment configuration the owner builds for this launcher's background flag
     * and window; only a launcher of a repository context has one.
     */
    @NotNull
    public ClientEnvironmentConfig createClientEnvironmentGlobals() {
        return Objects.requireNonNull(owner, "launcher without repository context").createEnvironmentConfig(sudo, launchContext);
    }

    /**
     * Opens the repository's client environment with this launcher's configuration, at the default
     * pool priority.
     */
    @NotNull
    @Override
    public RepositoryClientEnvironment createClientEnvironment(@NotNull Repository7 repository) {
        return createClientEnvironmentWithPriority(repository, 0);
    }

    @NotNull
    @Override
    public RepositoryClientEnvironment createClientEnvironmentWithPriority(@NotNull Repository7 repository, int priority) {
        return new RepositoryClientEnvironment(repository, createClientEnvironmentGlobals(), this, ConfigOptions.DEFAULT, priority);
    }

    @NotNull
    public Process start(@NotNull ProcessBuilder builder) throws IOException {
        final Log log = logger;
        if (log != null && log.isDebugEnabled()) {
            log.debug("Launching " + builder.command() + " in " + builder.directory());
        }
        return builder.start();
    }
}
