package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Merges into the working tree once the user has confirmed; used where no branch is checked out,
 * so there is no choice between fast-forward and commit.
 */
final class MergeConfirmHandler implements DialogResultHandler {
    private final MergeActions owner;
    private final GitRevision target;
    private final FileNode repository;
    @Nullable
    private final TaskMatcher matcher;

    MergeConfirmHandler(MergeActions owner, GitRevision target, FileNode repository, @Nullable TaskMatcher matcher) {
        this.owner = owner;
        this.target = target;
        this.repository = repository;
        this.matcher = matcher;
    }

    @Override
    public void handleOption(int option) {
        if (option == ConfirmDialog.OK) {
            owner.startMerge(target, false, false, repository, matcher);
        }
    }
}
