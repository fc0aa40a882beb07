package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A named piece of work that runs once when called, e.g. as a shutdown hook.
 */
public abstract class CallTask implements Runnable {
    @NotNull
    private final String displayName;

    protected CallTask(@NotNull String displayName) {
        this.displayName = displayName;
    }

    protected abstract void execute();

    @Override
    public void run() {
        execute();
    }

    @Override
    public String toString() {
        return displayName;
    }
}
