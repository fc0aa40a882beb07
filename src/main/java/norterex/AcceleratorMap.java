package norterex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Key strokes of actions, kept in a named list of the settings: one child per action with the
 * action id and its key stroke.
 */
public final class AcceleratorMap {
    @NotNull
    private final String name;
    @NotNull
    private final SettingsNode config;
    private final Map<Action, KeystrokeBinding> accelerators = new LinkedHashMap<>();

    public AcceleratorMap(@NotNull String name, @NotNull SettingsNode config) {
        this.name = name;
        this.config = config;
        ConfigNode node = config.findNode(name);
        if (node != null) {
            node.forEachChild((Consumer<SettingsNode>) child -> {
                String actionId = child.getString("action", null);
                if (actionId != null) {
                    accelerators.put(Action.forId(actionId), KeystrokeBinding.read("keyStroke", child));
                }
            });
        }
    }

    @Nullable
    public synchronized KeystrokeBinding get(@NotNull Action action) {
        return accelerators.get(action);
    }

    @NotNull
    public synchronized Map<Action, KeystrokeBinding> getAll() {
        return new LinkedHashMap<>(accelerators);
    }

    /** Replaces all key strokes by the given ones and writes the list back. */
    public synchronized void replaceAll(@NotNull Map<Action, KeystrokeBinding> newAccelerators) {
        accelerators.clear();
        setAll(newAccelerators);
    }

    /**
     * Adds or replaces the key strokes of the given actions and writes the whole list back; a null
     * key stroke is kept and means the action has no key stroke.
     */
    public synchronized void setAll(@NotNull Map<Action, KeystrokeBinding> newAccelerators) {
        accelerators.putAll(newAccelerators);
        config.remove(name);
        var list = config.getList(name);
        for (Map.Entry<Action, KeystrokeBinding> entry : accelerators.entrySet()) {
            SettingsNode child = list.createNode();
            child.putString("action", entry.getKey().getId());
            KeystrokeBinding.write("keyStroke", entry.getValue(), child);
        }
    }
}
