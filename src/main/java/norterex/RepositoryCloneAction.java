package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Clone: asks for the repository to clone (or open) and opens it in the window, through the
 * window's repository opener.
 */
public final class RepositoryCloneAction extends AbstractCommitAction {
    @NotNull
    private final RepositoryFrame frame;
    @NotNull
    private final RepositoryOpenHandler opener;

    public RepositoryCloneAction(@NotNull RepositoryFrame frame, @NotNull RepositoryModel commit, @NotNull RepositoryOpenHandler opener) {
        super(commit);
        this.frame = frame;
        this.opener = opener;
        setText("Clone...");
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
        opener.openRepo(null, frame, null);
    }
}
