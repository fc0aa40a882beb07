/*
 * Fills the context menu for repositories in this order: open and tool entries, commit and remote
 * commands, refresh, a Move To item, rename and repository management, then settings. The
 * read-only flag hides the log and rename items. It also adds tool entries even when no Open item
 * was added. createAction turns an open spec into an indented tool action for specs that have
 * repository keys or apply to directories.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("rawtypes")
public final class RepositoryContextMenu extends ToolContextMenu {
    private final boolean isReadOnly;
    private final ToolActionFactory actionFactory;
    private final RepositoryModel repoModel;
    private final RepositoryGrouping repository;
    /**
     * Passed to MoveTargets.collect together with the model and the grouping to list the move
     * destinations.
     */
    private final DialogParent moveTargets;

    public RepositoryContextMenu(ActionMap context, ToolConfig toolConfig, boolean isReadOnly, ToolActionFactory actionFactory, RepositoryModel repoModel, RepositoryGrouping repository, DialogParent moveTargets) {
        super(context, toolConfig);
        this.isReadOnly = isReadOnly;
        this.actionFactory = actionFactory;
        this.repoModel = repoModel;
        this.repository = repository;
        this.moveTargets = moveTargets;
    }

    @Override
    protected void populate(@NotNull ActionSet actions, @Nullable Point point) {

        if (actions == null) {
            throwNullViolation(0);
        }

        actions.addItem(CommandIds.repositoryOpen);
        actions.addItem(CommandIds.repositoryOpenInNewWindow);
        // Tools follow either when the Open item was added or, in read-only mode, regardless of
        // it.
        if (actions.addItem(CommandIds.open) || isReadOnly) {
            addTools(actions);
        }
        actions.addItem(CommandIds.repositoryClose);
        actions.addItem(CommandIds.repositoryAddGroup);

        actions.addSeparator();

        actions.addItem(CommandIds.commit);
        actions.addItem(CommandIds.add);
        actions.addItem(CommandIds.ignore);

        if (!isReadOnly) {
            actions.addItem(CommandIds.log);
        }
        actions.addItem(CommandIds.fetch);
        actions.addItem(CommandIds.push);
        actions.addItem(CommandIds.pushToGerrit);
        actions.addItem(CommandIds.sync);

        actions.addSeparator();

        actions.addItem(CommandIds.refresh);

        actions.addSeparator();

        // Sits between refresh and rename, and adds nothing when there are no move targets.
        addMoveToItems(actions);

        if (!isReadOnly) {
            actions.addItem(CommandIds.rename);
        }

        actions.addItem(CommandIds.repositoryFavorite);
        actions.addItem(CommandIds.repositoryRename);
        actions.addItem(CommandIds.repositoryRemove);

        actions.addSeparator();

        actions.addItem(CommandIds.repositorySettings);
    }

    @Nullable
    @Override
    protected ToolAction createAction(@NotNull FileOpenSpec spec) {

        if (spec == null) {
            throwNullViolation(1);
        }

        // A spec is rejected only when it has neither repository keys nor applies to directories;
        // a null from the factory is passed on as null.
        if (!spec.hasRepositoryKeys() && !spec.isDirectoryApplicable()) {
            return null;
        }

        ToolAction action = this.actionFactory.createToolAction(spec);

        if (action == null) {
            return null;
        }

        // Two leading spaces set tool entries apart from the ordinary items, the same way LfsMenu
        // does.
        action.setLabel("  " + action.getLabel());

        return action;
    }

    private void addMoveToItems(ActionSet actions) {

        List<ToolAction> targets = MoveTargets.collect(repoModel, repository, moveTargets);
        // An empty target list adds no Move To item at all.
        if (targets.isEmpty()) {
            return;
        }

        ActionMenuBuilder moveTo = actions.getMenu().addLocalizedItem("Move To");

        // A null entry stands for a separator position
        for (ToolAction repoAction : targets) {
            // Each target becomes an action under the Move To item through addAction.
            if (repoAction != null) {
                addAction(repoAction, moveTo);
            } else {
                moveTo.refreshEmptyState();
            }
        }
    }

    private static void throwNullViolation(int i) {
        String s = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(s);
    }
}
