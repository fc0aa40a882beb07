package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the message editors of a repository window's squash dialog: a Git message section for the
 * repository of the commit whose message the editor starts from.
 */
public final class RepoItemProvider implements CommitMessageSectionFactory {
    @NotNull
    private final RepoView view;

    public RepoItemProvider(@NotNull RepoView view) {
        this.view = view;
    }

    /**
     * The session is not used: a Git message section keeps no session of its own.
     */
    @Override
    public CommitMessageSection createSession(@NotNull EditableCommit commit, @Nullable String session, @NotNull DialogParent parent) {
        final FileNode repository = commit instanceof Change ? ((Change) commit).getRepository() : null;
        return GitMessageSection.create(repository, view, parent);
    }
}
