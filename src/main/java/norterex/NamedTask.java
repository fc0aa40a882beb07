package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A piece of work with a name, e.g. a task run when the application shuts down.
 */
public abstract class NamedTask {

    @NotNull
    private final String name;

    protected NamedTask(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    protected abstract void run();
}
