package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Runs external tools with the values of their variables, and tells the encoding of the files
 * handed to them.
 */
public interface ToolLauncher extends CompareHandlerBase {

    /** Starts the tool and returns; the callback runs once the tool has finished. */
    void runTool(@NotNull FileOpenSpec tool, @NotNull Map params, @NotNull DialogParent parent, @NotNull Runnable onFinished);

    /** Runs the tool and waits for it, showing its output in the listener. */
    void executeTool(@NotNull FileOpenSpec tool, @NotNull Map params, @NotNull CommandListener listener, @NotNull DialogParent parent);

    default void launchBlocking(@NotNull FileOpenSpec tool, @NotNull Map params, @NotNull CommandListener listener, @NotNull DialogParent parent) {
        executeTool(tool, params, listener, parent);
    }
}
