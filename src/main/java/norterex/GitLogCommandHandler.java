package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the commands a Git log window receives by the actions of its action map, and fills the
 * context menu of its branches view: check out, merge and rebase onto the branch, then the
 * commands that create, rename or delete refs; optionally the remote and the stash commands; then
 * the hosting providers' entries of the selection.
 */
public final class GitLogCommandHandler extends CommandHandler {
    @NotNull
    private final ActionRegistrar registrar;
    private final boolean remoteCommands;
    private final boolean stashCommands;
    @NotNull
    private final LogWindowSelectionModel commit;
    @NotNull
    private final ActionSettings actionSettings;
    @NotNull
    private final RepoView repoView;
    @NotNull
    private final EventLog eventLog;
    @NotNull
    private final LogWindowSelectionModel selection;

    public GitLogCommandHandler(@NotNull ActionRegistrar registrar, boolean remoteCommands, boolean stashCommands,
                                @NotNull LogWindowSelectionModel commit, @NotNull ActionSettings actionSettings, @NotNull RepoView repoView,
                                @NotNull EventLog eventLog, @NotNull LogWindowSelectionModel selection) {
        super(registrar.getActionMap());
        this.registrar = registrar;
        this.remoteCommands = remoteCommands;
        this.stashCommands = stashCommands;
        this.commit = commit;
        this.actionSettings = actionSettings;
        this.repoView = repoView;
        this.eventLog = eventLog;
        this.selection = selection;
    }

    /**
     * The entries are the same for every selection; a command the window has no action for is
     * left out.
     */
    @Override
    public void update(@Nullable List nodes, @NotNull ActionSet actionSet) {
        actionSet.add(getHandler(CommandIds.checkout));
        actionSet.add(getHandler(CommandIds.merge));
        actionSet.add(getHandler(CommandIds.rebaseHeadTo));
        actionSet.addSeparator();
        actionSet.add(getHandler(CommandIds.branchAdd));
        actionSet.add(getHandler(CommandIds.branchAddTag));
        actionSet.add(getHandler(CommandIds.branchRename));
        actionSet.add(getHandler(CommandIds.branchDelete));
        if (remoteCommands) {
            actionSet.addSeparator();
            actionSet.add(getHandler(CommandIds.fetch));
            actionSet.add(getHandler(CommandIds.push));
            actionSet.add(getHandler(CommandIds.pushTo));
        }
        if (stashCommands) {
            actionSet.addSeparator();
            actionSet.add(getHandler(CommandIds.stashApply));
            actionSet.add(getHandler(CommandIds.stashDrop));
            actionSet.add(getHandler(CommandIds.stashRename));
        }
        // The hosting providers' entries of the selected entry, e.g. a pull request's Fetch.
        final FileNode root = selection.getRootNode(false);
        if (registrar.selection != null && root != null && nodes != null) {
            actionSet.addSeparator();
            registrar.selection.populateMenu(GraphProvider.of(root), nodes, actionSet, registrar.logContext);
        }
    }

    /**
     * The menu keeps no state of its own, so there is nothing to reset when it closes.
     */
    @Override
    public void refresh() {
    }
}
