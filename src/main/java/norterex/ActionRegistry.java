package norterex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The actions a window's menus offer, each with the label it was registered with. Menus register
 * their items here, so an action shared by several menus is one entry. The registry is also the
 * execution context the window's actions are registered for; progress reports are not shown.
 */
public class ActionRegistry implements UiFactory, ExecutionContext {

    private final Map<Action, String> labels = new LinkedHashMap<>();

    /**
     * Registers the action with its label; a later registration keeps the first label.
     */
    public void register(@NotNull Action action, @NotNull String label) {
        labels.putIfAbsent(action, label);
    }

    /**
     * Takes the action out again, e.g. when the window whose menus registered it is closed.
     */
    public void unregister(@NotNull Action action) {
        labels.remove(action);
    }

    @Nullable
    public String getLabel(@NotNull Action action) {
        return labels.get(action);
    }

    @NotNull
    public Set<Action> getActions() {
        return Collections.unmodifiableSet(labels.keySet());
    }
}
