package norterex;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;

/**
 * The id of a command (a menu entry, toolbar button or key binding target). There is one
 * instance per id string, so ids compare by identity and serve as map keys.
 */
public final class Action {
    private static final ConcurrentMap<String, Action> ACTIONS = new ConcurrentHashMap<>();

    @NotNull
    private final String id;

    private Action(@NotNull String id) {
        this.id = id;
    }

    /** The action with the id, created on first use. */
    @NotNull
    public static Action create(@NotNull String id) {
        return ACTIONS.computeIfAbsent(id, Action::new);
    }

    @NotNull
    public static Action of(@NotNull String id) {
        return create(id);
    }

    /** The action of an id read back from the settings. */
    @NotNull
    public static Action forId(@NotNull String id) {
        return create(id);
    }

    @NotNull
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
