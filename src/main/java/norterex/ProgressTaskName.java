package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The name of a task whose output block also shows the task's progress, e.g. a clone.
 */
public final class ProgressTaskName extends TaskName {

    @NotNull
    private final ProgressSink progress;

    public ProgressTaskName(@NotNull String name, @NotNull ProgressSink progress) {
        super(name);
        this.progress = progress;
    }

    /** Where the task reports its progress. */
    @NotNull
    public ProgressSink getProgress() {
        return progress;
    }
}
