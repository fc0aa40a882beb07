package norterex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The items of a tools menu: the model's actions, with their labels.
 */
public class RepoTree {

    @NotNull
    private final ActionMap context;
    @NotNull
    private final RepoTreeModel model;

    public RepoTree(@NotNull ActionMap context, @NotNull RepoTreeModel model) {
        this.context = context;
        this.model = model;
    }

    @NotNull
    public final ActionMap getContext() {
        return context;
    }

    /**
     * A new set on every call, so callers may change it.
     */
    public Set getItems() {
        return new LinkedHashSet(model.getActions());
    }

    public String getLabel(ActionBase action) {
        final String label = model.getLabel(action);
        return label != null ? label : action.getLabel();
    }
}
