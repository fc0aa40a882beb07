/*
 * Keeps the values, repositories, target paths and optional file list gathered for a tool run, and
 * hands them unchanged to the runner's launch when the task runs.
 */
package norterex;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Launches the tool once the user confirmed to invoke it.
 */
final class ToolConfirmCallback extends Task {
    private final ToolRunner runner;
    private final Map values;
    private final Set repositories;
    private final List targetPaths;
    /**
     * Null is allowed here and reaches launch as null, as the other arguments reach it as given.
     */
    @Nullable
    private final List fileList;

    ToolConfirmCallback(@NotNull ToolRunner runner, @NotNull Map values, @NotNull Set repositories, @NotNull List targetPaths, @Nullable List fileList) {
        this.runner = runner;
        this.values = values;
        this.repositories = repositories;
        this.targetPaths = targetPaths;
        this.fileList = fileList;
    }

    @Override
    protected void run() {
        runner.launch(values, repositories, targetPaths, fileList);
    }
}
