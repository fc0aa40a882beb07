package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Content view that runs the loads one after the other on a background queue of the repository.
 */
public final class ContentViewImpl implements ContentView {
    private final BackgroundTaskQueue queue;

    public ContentViewImpl(@NotNull BackgroundContext repository) {
        this.queue = new BackgroundTaskQueue(repository);
    }

    @Override
    public void setSelection(@NotNull RefListFilter selection) {
        queue.clear();
        queue.schedule(selection);
    }

    @Override
    public void clear() {
        queue.clear();
    }
}
