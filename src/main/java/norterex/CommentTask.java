package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The comment work of a hosting provider for one repository: the pull request source it reads
 * the comments from, the comments already shown and what it needs to run its calls.
 */
public abstract class CommentTask {

    @NotNull
    protected final PullRequestSource source;
    protected final boolean showBranch;
    @Nullable
    protected final Set comments;
    @NotNull
    protected final ExtendedClientEnvironmentFactory clientFactory;
    @NotNull
    protected final CommentModeSettings commentMode;
    @NotNull
    protected final ServiceLocator locator;
    @NotNull
    protected final DialogParent dialogParent;

    protected CommentTask(@NotNull PullRequestSource source, boolean showBranch, @Nullable Set comments,
                          @NotNull ExtendedClientEnvironmentFactory clientFactory, @NotNull CommentModeSettings commentMode,
                          @NotNull ServiceLocator locator, @NotNull DialogParent dialogParent) {
        this.source = source;
        this.showBranch = showBranch;
        this.comments = comments;
        this.clientFactory = clientFactory;
        this.commentMode = commentMode;
        this.locator = locator;
        this.dialogParent = dialogParent;
    }

    @NotNull
    public PullRequestSource getSource() {
        return source;
    }
}
