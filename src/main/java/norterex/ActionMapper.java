package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the actions of a menu by key and registers them for the menu's execution context when
 * built.
 */
public final class ActionMapper {
    @NotNull
    private final ExecutionContext commands;
    @NotNull
    private final ContextProvider context;
    private final Map<Action, ActionBase> actions = new LinkedHashMap<>();
    @NotNull
    private ResultSink registered = new ResultSink();

    public ActionMapper(@NotNull ExecutionContext commands, @NotNull ContextProvider context) {
        this.commands = commands;
        this.context = context;
    }

    @NotNull
    public ContextProvider getContext() {
        return context;
    }

    public void add(@NotNull Action key, @NotNull ActionBase action) {
        actions.put(key, action);
    }

    /**
     * Registers the added actions anew, so a later build also picks up actions added since.
     */
    public void build() {
        ResultSink sink = new ResultSink();
        for (Map.Entry<Action, ActionBase> entry : actions.entrySet()) {
            sink.register(entry.getKey(), entry.getValue(), commands);
        }
        registered = sink;
    }

    @NotNull
    public ResultSink getActions() {
        return registered;
    }
}
