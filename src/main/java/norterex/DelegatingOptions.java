/*
 * A base for GitProcessOptions wrappers: every interface method is passed straight to the wrapped
 * options, so a subclass overrides only the calls it changes and reaches the wrapped object
 * through getDelegate.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.miratra.q.io.RunningProcess;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands every call to other options; subclasses override what they add.
 */
public abstract class DelegatingOptions implements GitProcessOptions {

    @NotNull
    private final GitProcessOptions delegate;

    protected DelegatingOptions(@NotNull GitProcessOptions delegate) {
        this.delegate = delegate;
    }

    /**
     * Final so subclasses cannot swap the target; an override that still wants the wrapped
     * behaviour calls the delegate through this.
     */
    @NotNull
    protected final GitProcessOptions getDelegate() {
        return delegate;
    }

    @Override
    public void applyTo(@NotNull Map<String, String> environment) {
        // The delegate fills the map in place; an override can call super first and then put its
        // own entries, so its values win for any shared key.
        delegate.applyTo(environment);
    }

    @Override
    public void collectConfig(@NotNull Map<String, Object> config) {
        delegate.collectConfig(config);
    }

    @NotNull
    @Override
    public ProgressMonitor wrapMonitor(@NotNull ProgressMonitor monitor) {
        return delegate.wrapMonitor(monitor);
    }

    @Override
    public void processStarted(@NotNull List command, @Nullable Path executionDir, @NotNull RunningProcess process) {
        delegate.processStarted(command, executionDir, process);
    }

    @Override
    public void onActivity() {
        delegate.onActivity();
    }

    @Override
    public boolean isCancelled() {
        return delegate.isCancelled();
    }

    @Override
    public void finish(@NotNull ExecutionStatus status) {
        delegate.finish(status);
    }
}
