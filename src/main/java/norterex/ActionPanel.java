package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A panel of a window with an id, a look and the actions it binds under action keys.
 */
public abstract class ActionPanel {

    @NotNull
    private final String id;
    @NotNull
    private final PanelStyle style;
    private final Map<Action, ActionBase> actions = new HashMap<>();

    protected ActionPanel(@NotNull String id, @NotNull PanelStyle style) {
        this.id = id;
        this.style = style;
    }

    @NotNull
    public final String getId() {
        return id;
    }

    @NotNull
    public final PanelStyle getStyle() {
        return style;
    }

    protected final void setAction(@NotNull Action key, @NotNull ActionBase action) {
        actions.put(key, action);
    }

    @Nullable
    public final ActionBase getAction(@NotNull Action key) {
        return actions.get(key);
    }
}
