package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Toggles whether the graph follows only the first parents of merges; the graph is rebuilt on
 * each change.
 */
public class FirstParentFilter extends ActionBase {

    @NotNull
    private final CommitGraphViewer viewer;

    public FirstParentFilter(@NotNull CommitGraphViewer viewer) {
        this.viewer = viewer;
        setCheckable(true);
    }

    @Override
    protected void execute() {
        setChecked(!isChecked());
        viewer.setFirstParentsOnly(isChecked());
    }
}
