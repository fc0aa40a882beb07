package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The comments task of the Bitbucket Server provider: loads the comment threads of the selected
 * commits from the server's comment model.
 */
final class CommentThreadsPanel extends CommentTask {
    CommentThreadsPanel(@NotNull BitbucketServerCommentModel model, boolean showBranch, @Nullable Set comments,
                        @NotNull ExtendedClientEnvironmentFactory clientFactory, @NotNull CommentModeSettings mode,
                        @NotNull ServiceLocator locator, @NotNull DialogParent dialogParent) {
        super(model, showBranch, comments, clientFactory, mode, locator, dialogParent);
    }
}
