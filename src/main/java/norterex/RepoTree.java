package norterex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The items of a window's action list: the actions of its action map that its menus offer, each
 * listed under its menu path (e.g. "Branch|Merge").
 */
public class RepoTree {

    @NotNull
    private final ResultSink context;
    @NotNull
    private final LabelResolver labels;

    public RepoTree(@NotNull ResultSink context, @NotNull LabelResolver labels) {
        this.context = context;
        this.labels = labels;
    }

    @NotNull
    public final ActionMap getContext() {
        return context;
    }

    /**
     * A new set on every call, so callers may change it.
     */
    public Set getItems() {
        final Set items = new LinkedHashSet();
        for (Action key : context.getSelection()) {
            final ActionBase action = context.get(key);
            if (action != null && labels.getLabel(key.getId()) != null) {
                items.add(action);
            }
        }
        return items;
    }

    /**
     * The menu path of the action; the action's own label if no menu offers it.
     */
    public String getLabel(ActionBase action) {
        final String path = findPath(action);
        return path != null ? path : action.getLabel();
    }

    @Nullable
    private String findPath(@NotNull ActionBase action) {
        for (Action key : context.getSelection()) {
            if (context.get(key) == action) {
                final String path = labels.getLabel(key.getId());
                if (path != null) {
                    return path;
                }
            }
        }
        return null;
    }
}
