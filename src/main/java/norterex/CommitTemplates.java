package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The status model of the application, shared by all repositories: the task queues of the open
 * windows register here for as long as their window lives.
 */
public final class CommitTemplates {
    private final List<TaskQueue> queues = new CopyOnWriteArrayList<>();

    public void addListener(@NotNull TaskQueue queue) {
        queues.add(queue);
    }

    public void removeListener(@NotNull TaskQueue queue) {
        queues.remove(queue);
    }
}
