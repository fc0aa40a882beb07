/*
 * A CommandListener that forwards each of the nine events it overrides, unchanged, to a delegate
 * given at construction. Subclasses override only the events they handle themselves. They can
 * still call delegate to keep passing such an event on.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Passes every event on to another listener; subclasses override the events they handle
 * themselves.
 */
public class ForwardingCommandListener implements CommandListener {

    /**
     * This field is protected so that subclasses can forward events they override. It is set once
     * in the constructor and never replaced.
     */
    @NotNull
    protected final CommandListener delegate;

    public ForwardingCommandListener(@NotNull CommandListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void showExecutedCommand(@Nullable Path directory, @NotNull List command) {
        delegate.showExecutedCommand(directory, command);
    }

    @Override
    public void onOutputLine(@NotNull String line) {
        delegate.onOutputLine(line);
    }

    @Override
    public void onErrorLine(@NotNull String line) {
        delegate.onErrorLine(line);
    }

    @Override
    public void onInfoLine(@NotNull String line) {
        delegate.onInfoLine(line);
    }

    @Override
    public void onError(@NotNull String message) {
        delegate.onError(message);
    }

    @Override
    public void onWarning(@NotNull String message) {
        delegate.onWarning(message);
    }

    @Override
    public void onDone() {
        delegate.onDone();
    }

    @Override
    public void onConflict() {
        delegate.onConflict();
    }

    @Override
    public void onFailure() {
        delegate.onFailure();
    }
}
