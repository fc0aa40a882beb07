package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action that rewrites commits selected in the log (edit message or author, squash, modify,
 * interactive rebase). It is enabled for the selection its subclass accepts and, when commits
 * that are already pushed would change, runs only after the user confirmed.
 */
public abstract class EditorDialog<T> extends AbstractCommitAction {
    @NotNull
    private final String title;
    @NotNull
    protected final RepositoryModel commit;
    @NotNull
    protected final RepoView repoView;
    @NotNull
    private final PushedCommitsChecker pushedCommits;
    @Nullable
    private Object editor;

    protected EditorDialog(@NotNull String title, @NotNull RepositoryModel commit, @NotNull RepoView repoView,
                           @NotNull PushedCommitsChecker pushedCommits) {
        super(commit);
        this.title = title;
        this.commit = commit;
        this.repoView = repoView;
        this.pushedCommits = pushedCommits;
        setText(title);
    }

    @NotNull
    public final String getTitle() {
        return title;
    }

    /**
     * The editing part the subclass shows and applies through.
     */
    protected final void setEditor(@NotNull Object editor) {
        this.editor = editor;
    }

    @Nullable
    protected final Object getEditor() {
        return editor;
    }

    // Subclasses override one of the checks and one of the steps below.

    protected boolean isEnabled(@NotNull LogCommitSelection state) {
        return isApplicable(state);
    }

    protected boolean isApplicable(@NotNull LogCommitSelection state) {
        return canSubmit(state);
    }

    protected boolean canSubmit(@NotNull LogCommitSelection state) {
        return state.getChange() != null;
    }

    protected void performSquash(@NotNull LogCommitSelection state) {
        run(state);
    }

    protected void run(@NotNull LogCommitSelection state) {
        save(state);
    }

    protected void save(LogCommitSelection state) {
        apply(state);
    }

    protected void apply(@NotNull LogCommitSelection state) {
    }

    /**
     * Orders this action against the one of another log; equal by default.
     */
    protected int compareEntries(@NotNull T other) {
        return 0;
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return isEnabled(((CommitRowSelection) selection).getPathFilter());
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return isEnabled(((CommitRowSelection) selection).getPathFilter());
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final LogCommitSelection state = ((CommitRowSelection) selection).getPathFilter();
        final FileNode root = state.getRoot();
        final List<HistoryCommitNode> commits = new ArrayList<>();
        if (root != null) {
            for (LogGraphCommit item : state.getItems()) {
                commits.add(new Change(item, root));
            }
        }
        pushedCommits.confirmIfPushed(commits, title, () -> performSquash(state));
    }
}
