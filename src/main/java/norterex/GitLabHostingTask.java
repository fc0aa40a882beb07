package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The comments task of the GitLab provider: loads the comments of the selected commits from the
 * GitLab source.
 */
final class GitLabHostingTask extends CommentTask {
    GitLabHostingTask(@NotNull GitLabCommentTree source, boolean showBranch, @Nullable Set comments,
                      @NotNull ExtendedClientEnvironmentFactory clientFactory, @NotNull CommentModeSettings mode,
                      @NotNull ServiceLocator locator, @NotNull DialogParent dialogParent) {
        super(source, showBranch, comments, clientFactory, mode, locator, dialogParent);
    }
}
