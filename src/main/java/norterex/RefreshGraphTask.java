package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads the commits of a graph controller's repository again, as a task of the controller's graph
 * builder; the options and monitor of the task are the execution context and cancel token of the
 * load.
 */
final class RefreshGraphTask extends ActionBase {

    @NotNull
    private final AbstractGraphController controller;
    @NotNull
    private final Set referenceFilter;
    @NotNull
    private final GraphUpdateMode mode;
    private final boolean updateFileList;
    @Nullable
    private final RevealTarget reveal;

    RefreshGraphTask(@NotNull AbstractGraphController controller, @NotNull RootedRepository repository, @NotNull String name,
                     @NotNull Set referenceFilter, @NotNull GraphUpdateMode mode, boolean updateFileList,
                     @Nullable RevealTarget reveal) {
        super(repository, name);
        this.controller = controller;
        this.referenceFilter = referenceFilter;
        this.mode = mode;
        this.updateFileList = updateFileList;
        this.reveal = reveal;
    }

    @Override
    protected void perform(@NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        final ExecutionContext execution = new ExecutionContext() {
            @Override
            public void setText(String text) {
                options.setText(text);
            }

            @Override
            public void setRange(long stage, long maximum) {
                options.setProgress(stage, maximum);
            }
        };
        controller.loadCommits(referenceFilter, mode, updateFileList, reveal, execution, monitor::isCancelled);
    }
}
