package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs external tools with the values of their variables, and tells the encoding of the files
 * handed to them.
 */
public interface ToolLauncher extends CompareHandlerBase, BatchOperation {

    /** Starts the tool and returns; the callback runs once the tool has finished. */
    void runTool(@NotNull FileOpenSpec tool, @NotNull Map params, @NotNull DialogParent parent, @NotNull Runnable onFinished);

    /** Runs the tool and waits for it, showing its output in the listener. */
    void executeTool(@NotNull FileOpenSpec tool, @NotNull Map params, @NotNull CommandListener listener, @NotNull DialogParent parent);

    /**
     * Opens the local file with the external tool configured for its name; returns what is left
     * to show, such as the message that no tool matches, or null.
     */
    @Nullable
    Result openFile(@NotNull DataSource file, @NotNull DialogParent parent) throws OperationFailedException;

    /** Run on each file of a batch, a file is opened with its external tool. */
    @Override
    @Nullable
    default Result process(@NotNull DataSource source, @NotNull DialogParent parent) throws OperationFailedException {
        return openFile(source, parent);
    }

    default void launchBlocking(@NotNull FileOpenSpec tool, @NotNull Map params, @NotNull CommandListener listener, @NotNull DialogParent parent) {
        executeTool(tool, params, listener, parent);
    }
}
