package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The handle of a loading task of a graph controller: the texts the task reports become the label
 * of its pending entry (shown in the tab title) and go to the caller's options; closing the
 * handle ends the task.
 */
final class ScopeHandleImpl implements ScopeHandle {

    @NotNull
    private final AbstractGraphController controller;
    @NotNull
    private final IndexedEntry entry;
    @NotNull
    private final ProgressDisplay execution;

    ScopeHandleImpl(@NotNull AbstractGraphController controller, @NotNull IndexedEntry entry, @NotNull ProgressDisplay execution) {
        this.controller = controller;
        this.entry = entry;
        this.execution = execution;
    }

    @Override
    public void setText(@Nullable String text) {
        synchronized (entry) {
            entry.label = text;
        }
        ResourceManager.runLater(controller::updateTitle, controller.context);
        execution.setText(text);
    }

    @Override
    public void setProgress(long value, long maxValue) {
        execution.setProgress(value, maxValue);
    }

    @Override
    public void close() {
        controller.removePendingEntry(entry);
    }
}
