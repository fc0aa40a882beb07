package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Actions registered by key for an execution context. Lookups fall back to the parent registry.
 */
public class ResultSink implements ActionMap {
    @Nullable
    private final ResultSink parent;
    private final Map<Action, ActionBase> actions = new LinkedHashMap<>();
    private final Map<Action, ExecutionContext> contexts = new LinkedHashMap<>();
    /** Actions kept without a key; they cannot be looked up, only listed. */
    private final List<ActionBase> unkeyed = new ArrayList<>();

    public ResultSink() {
        this(null);
    }

    public ResultSink(@Nullable ResultSink parent) {
        this.parent = parent;
    }

    /**
     * Registers the action under the key, replacing an action registered before under it.
     */
    public synchronized void register(@NotNull Action key, @NotNull ActionBase action, @NotNull ExecutionContext context) {
        // An action without a text of its own is named as the menus of the context name its key.
        if (action.getText() == null && context instanceof ActionRegistry) {
            action.setText(((ActionRegistry) context).getLabel(key));
        }
        actions.put(key, action);
        contexts.put(key, context);
    }

    /**
     * Registers the action under its own key; an action without one is only kept.
     */
    public synchronized void add(@NotNull ActionBase action) {
        if (action.getAction() != null) {
            actions.put(action.getAction(), action);
        } else {
            unkeyed.add(action);
        }
    }

    @Nullable
    public ActionBase get(@NotNull Action key) {
        synchronized (this) {
            ActionBase action = actions.get(key);
            if (action != null) {
                return action;
            }
        }
        return parent != null ? parent.get(key) : null;
    }

    @Nullable
    @Override
    public ActionBase getAction(@NotNull Action action) {
        return get(action);
    }

    /**
     * The keys of the actions registered here and in the parent registries, e.g. the commands a
     * tool bar may show.
     */
    @NotNull
    public Set<Action> getSelection() {
        final Set<Action> keys = new LinkedHashSet<>(parent != null ? parent.getSelection() : Collections.emptySet());
        synchronized (this) {
            keys.addAll(actions.keySet());
        }
        return keys;
    }

    /**
     * The actions registered or added here, without the parent's.
     */
    @NotNull
    public synchronized Collection<ActionBase> getAll() {
        List<ActionBase> result = new ArrayList<>(actions.values());
        result.addAll(unkeyed);
        return result;
    }

    /**
     * One entry per registered key, without the parent's.
     */
    @NotNull
    public synchronized Collection<ActionRegistration> entries() {
        List<ActionRegistration> result = new ArrayList<>();
        for (Map.Entry<Action, ActionBase> entry : actions.entrySet()) {
            result.add(new ActionRegistration(entry.getKey(), entry.getValue(), contexts.get(entry.getKey())));
        }
        return result;
    }
}
