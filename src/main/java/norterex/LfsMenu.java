/*
 * Fills the context menu for working-tree files with groups in this order: open and tool entries,
 * history, commit and stash, an LFS submenu with submodule, index and rename items, conflict
 * items, removal items, copy items and selection items. createAction turns an open spec into an
 * indented tool action, but only for specs that apply to files. Both overrides reject a null
 * argument with IllegalArgumentException.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LfsMenu extends ToolContextMenu {
    /**
     * Supplies the tool actions that createAction passes on; it may return null.
     */
    private final ToolActionFactory actionFactory;

    public LfsMenu(ActionMap context, ToolConfig toolConfig, ToolActionFactory actionFactory) {
        super(context, toolConfig);
        this.actionFactory = actionFactory;
    }

    @Override
    protected void populate(@NotNull ActionSet actions, @Nullable Point point) {

        if (actions == null) {
            throwNullViolation(0);
        }

        // The result of addItem decides whether tool entries follow, so tools appear only after an
        // Open item that was actually added.
        if (actions.addItem(CommandIds.open)) {
            addTools(actions);
        }

        actions.addItem(CommandIds.showChanges);
        actions.addItem(CommandIds.log);
        actions.addItem(CommandIds.annotate);
        actions.addItem(CommandIds.investigate);

        actions.addSeparator();

        actions.addItem(CommandIds.commit);
        actions.addItem(CommandIds.stashSaveSelection);

        actions.addSeparator();

        // The three LFS items share a submenu, and disposeIfEmpty is called only after all three
        // have been offered.
        ActionSet lfs = actions.addSubmenu("LFS");
        lfs.addItem(CommandIds.lfsTrack);
        lfs.addItem(CommandIds.lfsLock);
        lfs.addItem(CommandIds.lfsUnlock);
        lfs.getMenu().disposeIfEmpty();

        actions.addItem(CommandIds.submoduleInit);
        actions.addItem(CommandIds.submoduleRegister);

        actions.addItem(CommandIds.fetch);
        actions.addItem(CommandIds.stage);
        actions.addItem(CommandIds.unstage);
        actions.addItem(CommandIds.indexEditor);
        actions.addItem(CommandIds.rename);

        actions.addSeparator();

        actions.addItem(CommandIds.conflictSolver);
        actions.addItem(CommandIds.resolve);

        actions.addSeparator();

        actions.addItem(CommandIds.ignore);
        actions.addItem(CommandIds.assumeUnchangedToggle);
        actions.addItem(CommandIds.skipWorkTree);
        actions.addItem(CommandIds.submoduleReset);
        actions.addItem(CommandIds.discard);
        actions.addItem(CommandIds.remove);
        actions.addItem(CommandIds.delete);
        actions.addItem(CommandIds.submoduleDeactivate);
        actions.addItem(CommandIds.submoduleDeinit);
        actions.addItem(CommandIds.submoduleUnregister);

        actions.addSeparator();

        actions.addItem(CommandIds.copyName);
        actions.addItem(CommandIds.copyPath);
        actions.addItem(CommandIds.copyRelativePath);

        actions.addSeparator();

        actions.addItem(CommandIds.selectDirectory);
        actions.addItem(CommandIds.selectRoot);
    }

    @Nullable
    @Override
    protected ToolAction createAction(@NotNull FileOpenSpec spec) {

        if (spec == null) {
            throwNullViolation(1);
        }

        // Specs that do not apply to files yield no action, and neither does a factory that
        // returns null.
        if (!spec.isFileApplicable()) {
            return null;
        }

        ToolAction action = this.actionFactory.createToolAction(spec);

        if (action == null) {
            return null;
        }

        // Two leading spaces set tool entries apart from the ordinary items; a label "Foo" becomes
        // "  Foo".
        action.setLabel("  " + action.getLabel());

        return action;
    }

    private static void throwNullViolation(int i) {
        String s = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(s);
    }
}
