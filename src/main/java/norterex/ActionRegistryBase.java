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
    private final Map<Action, ActionBase> handlers = new LinkedHashMap<>();
    @NotNull
    private final ResultSink actionBase = new ResultSink();
    /** The commands the window's menus offer, with their labels. */
    @NotNull
    private final ActionRegistry menuActions;
    @Nullable
    private final String helpTopic;

    protected ActionRegistryBase(@NotNull ActionRegistry menuActions, @Nullable String helpTopic) {
        this.menuActions = menuActions;
        this.helpTopic = helpTopic;
    }

    /**
     * Registers the handler of a command; a later handler for the same command replaces it.
     */
    protected final void putAction(@NotNull Action id, @NotNull ActionBase handler) {
        handlers.put(id, handler);
    }

    @Nullable
    public final ActionBase getHandler(@NotNull Action id) {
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

    /**
     * The execution context the window's actions are registered for: the action registry of its
     * menus.
     */
    @NotNull
    protected final ExecutionContext getContext() {
        return menuActions;
    }

    @Nullable
    public final String getHelpTopic() {
        return helpTopic;
    }

    /**
     * Puts the registered handlers into the action map, so menus and bindings built from it find
     * them.
     */
    public void setup() {
        for (Map.Entry<Action, ActionBase> entry : handlers.entrySet()) {
            // A handler without a text of its own shows the label its menu item was registered with.
            final String label = menuActions.getLabel(entry.getKey());
            if (entry.getValue().getText() == null && label != null) {
                entry.getValue().setText(label);
            }
            actionBase.register(entry.getKey(), entry.getValue(), getContext());
        }
    }

    /**
     * Lets the widgets of every action read its state again, e.g. after the key strokes were
     * changed in the preferences.
     */
    public void updateAccelerators() {
        for (ActionBase action : handlers.values()) {
            action.notifyChanged();
        }
    }

    /**
     * Drops the handlers when the window closes.
     */
    public void dispose() {
        handlers.clear();
    }
}
