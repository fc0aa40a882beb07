package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the graph of a log while it is still being built: at most every half second the graph
 * built so far is published and the controller's view reloads it. Without sync nothing is shown
 * before the build ends.
 */
final class ProcessorImpl implements Processor {

    private static final long PUBLISH_INTERVAL_MILLIS = 500;

    @NotNull
    private final AbstractGraphController controller;
    private final boolean syncEnabled;
    private long lastPublished = System.currentTimeMillis();

    ProcessorImpl(@NotNull AbstractGraphController controller, boolean syncEnabled) {
        this.controller = controller;
        this.syncEnabled = syncEnabled;
    }

    /** @return whether an intermediate graph was published */
    @Override
    public boolean process(int commitTime, @Nullable GraphNodeSource node, @NotNull NodeContext sink, @NotNull GraphUpdateListener listener) {
        if (!syncEnabled || node == null) {
            return false;
        }
        final long now = System.currentTimeMillis();
        if (now - lastPublished < PUBLISH_INTERVAL_MILLIS) {
            return false;
        }
        lastPublished = now;
        listener.updateGraph();
        ResourceManager.runLater(controller::reloadGraph, controller.context);
        return true;
    }
}
