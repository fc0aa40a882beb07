package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The comments task of the GitHub provider: loads the comments of the selected commits from
 * the GitHub source.
 */
final class GitHubCommentTask extends CommentTask {
    GitHubCommentTask(@NotNull GitHubSource source, boolean showBranch, @Nullable Set comments,
                      @NotNull ExtendedClientEnvironmentFactory clientFactory, @NotNull CommentModeSettings mode,
                      @NotNull ServiceLocator locator, @NotNull DialogParent dialogParent) {
        super(source, showBranch, comments, clientFactory, mode, locator, dialogParent);
    }

    /**
     * Whether commits can be commented on even without a pull request review thread.
     */
    static boolean isAlwaysEnabled() {
        return Settings.getBoolean("github.comments.alwaysEnabled", false);
    }
}
