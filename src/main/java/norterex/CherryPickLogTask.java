/*
 * Action that opens a repository log, through the given LogWindowOpener, for what is selected in
 * the branch panel. One factory adds a context submenu holding a single selection-based log
 * action. The other sets the title Log Repository and has no submenu. accepts decides from the
 * single selection, the other selected nodes and the current selection. applyTo builds a data
 * source rooted at RepoPath.ROOT, and fireFor passes it to the opener with the file tree and main
 * window.
 */
package norterex;

import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 根据分支面板中的选择打开仓库日志的操作。
 *
 * <br>可用于单个选定节点，或者选定仓库的当前选择。
 */
public final class CherryPickLogTask extends AbstractBranchPanelAction {

    private final LogWindowOpener target;
    private final ContextMenuBuilder menuBuilder;

    /**
     * 创建一个日志操作，其上下文菜单提供基于选择的日志操作。
     *
     * @param target The log target.
     * @param model The tree selection model.
     * @param repo The repository context of the window.
     * @return The action.
     */
    public static ActionBase createWithMenu(@NotNull final LogWindowOpener target,
                                            @NotNull final BranchPanelModel model,
                                            @NotNull final RepoView repo) {
        final ActionBase action = LogSelectionTarget.createSelection(target, model, repo);
        // The submenu always holds just the selection action built above.
        final ContextMenuBuilder menu = (menuItems) -> menuItems.addItem(action);

        return new CherryPickLogTask(menu, target, model, repo);
    }

    /**
     * 创建一个标题为 "Log Repository" 且没有上下文菜单的日志操作。
     *
     * @param target The log target.
     * @param model The tree selection model.
     * @param repo The repository context of the window.
     * @return The action.
     */
    public static ActionBase create(@NotNull LogWindowOpener target,
                                    @NotNull BranchPanelModel model,
                                    @NotNull RepoView repo) {
        final ActionBase action = new CherryPickLogTask(null, target, model, repo);

        action.setTitle("Log Repository");

        return action;
    }

    private CherryPickLogTask(@Nullable ContextMenuBuilder menuBuilder, @NotNull LogWindowOpener target,
                              @NotNull BranchPanelModel model, @NotNull RepoView repo) {
        super(model, repo);
        this.target = target;
        this.menuBuilder = menuBuilder;
        init();
    }

    @Override
    protected boolean accepts(@NotNull GenericNode node) {
        return accepts((BranchPanelModel) node);
    }

    @Override
    protected void perform(@NotNull Object model) {
        applyTo((BranchPanelModel) model);
    }

    private boolean accepts(@NotNull BranchPanelModel model) {
        // Checks run in order: a single selection wins; otherwise exactly one other node is
        // accepted only if bare, two or more reject, and with none the current selection decides.
        if (model.getSingleSelection() != null) {
            return true;
        }
        Set<ModelNode> others = model.getOtherNodes();
        if (others.size() == 1) {
            RepositoryStatus status = others.iterator().next().getStatus();
            return status == RepositoryStatus.BARE;
        }
        if (!others.isEmpty()) {
            return false;
        }
        return model.getSelection().getCurrent() != null;

    }

    private void applyTo(@NotNull BranchPanelModel model) {
        ModelNode node = model.getSingleSelection();
        if (node != null) {
            fireFor(new DataSourceImpl(node, RepoPath.ROOT), model);
        } else {
            // Without a single node, only the first repository of the selection is logged; an
            // empty selection opens nothing.
            Iterator<RootedRepository> iterator = model.getSelection().getRepositories().iterator();
            if (iterator.hasNext()) {
                RootedRepository repo = iterator.next();
                fireFor(new DataSourceImpl(repo, RepoPath.ROOT), model);
            }

        }
    }

    @Override
    @Nullable
    public ContextMenuBuilder getSubMenu() {
        // Null for actions built by create, so they show no submenu.
        return menuBuilder;
    }

    private void fireFor(DataSource source, @NotNull BranchPanelModel model) {
        target.open(source, model.createSelectionContext(null, null), repository.getFileTree(), repository.getMainWindow());
    }


}
