package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Add or Create: adds the repository of the directory the user chooses, or creates one there,
 * and opens it in the window (see {@link RemoteStateUpdater#resolve}).
 */
public final class RepositoryAddAction extends AbstractCommitAction {
    @NotNull
    private final RepositoryFrame frame;
    @NotNull
    private final RemoteStateUpdater commandRegistry;

    public RepositoryAddAction(@NotNull RepositoryFrame frame, @NotNull RepositoryModel selection, @NotNull RemoteStateUpdater commandRegistry) {
        super(selection);
        this.frame = frame;
        this.commandRegistry = commandRegistry;
        setText("Add Repository...");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return true;
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return true;
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        commandRegistry.resolve(frame.getDialogParent(), frame);
    }
}
