package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of a window's action registry: keeps the window's action handlers by command and the
 * action map the window's menus are built from.
 */
public abstract class ActionRegistryBase {
    private final Map<Action, ActionHandler> handlers = new LinkedHashMap<>();
    @NotNull
    private final ResultSink actionBase;
    @Nullable
    private final String helpTopic;

    protected ActionRegistryBase(@Nullable ResultSink parentActions, @Nullable String helpTopic) {
        this.actionBase = new ResultSink(parentActions);
        this.helpTopic = helpTopic;
    }

    /**
     * Registers the handler of a command; a later handler for the same command replaces it.
     */
    protected final void putAction(@NotNull Action id, @NotNull ActionHandler handler) {
        handlers.put(id, handler);
    }

    @Nullable
    public final ActionHandler getHandler(@NotNull Action id) {
        return handlers.get(id);
    }

    /**
     * The action map the window's menus and toolbars are built from.
     */
    @NotNull
    protected final ResultSink getActionBase() {
        return actionBase;
    }

    @NotNull
    protected final ResultSink getContainer() {
        return actionBase;
    }

    @NotNull
    protected final ResultSink getContext() {
        return actionBase;
    }

    @Nullable
    public final String getHelpTopic() {
        return helpTopic;
    }
}
