package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Toggles whether the remote branches that local branches track are included; the tree of refs
 * is rebuilt on each change.
 */
public class StateSyncer extends ActionBase {

    @NotNull
    private final LogPresenter tree;

    public StateSyncer(@NotNull LogPresenter tree) {
        this.tree = tree;
        setCheckable(true);
    }

    @Override
    protected void execute() {
        setChecked(!isChecked());
        tree.rebuild();
    }
}
