package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a configured tool for the repository selected in a branch panel.
 */
public final class RemoteUrlAction extends ToolAction<BranchPanelModel> {

    private final FileOpenSpec tool;
    private final RepoView view;
    private final ToolLauncher launcher;

    public RemoteUrlAction(@NotNull FileOpenSpec tool, @NotNull RepoView view, @NotNull ToolLauncher launcher, @NotNull BranchPanelModel panel) {
        super(panel);
        this.tool = tool;
        this.view = view;
        this.launcher = launcher;
    }

    /**
     * Takes over the tool's name and computes the enabled state.
     */
    public void init() {
        setTitle(tool.getName());
        reload();
    }

    @Override
    protected boolean isEnabled(@NotNull BranchPanelModel panel) {
        return panel.getSingleSelection() != null;
    }

    @Override
    protected void applyTo(@NotNull BranchPanelModel panel) {
        ToolRunner.create(tool, view.getFileTree(), launcher, view.getDialogParent()).execute();
    }
}
