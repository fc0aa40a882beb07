package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The comments task of the Bitbucket provider: loads the comments of the selected commits from
 * the Bitbucket comment index.
 */
final class BitbucketCommentView extends CommentTask {
    BitbucketCommentView(@NotNull BitbucketCommentIndex model, boolean showBranch, @Nullable Set comments,
                         @NotNull ExtendedClientEnvironmentFactory clientFactory, @NotNull CommentModeSettings mode,
                         @NotNull ServiceLocator locator, @NotNull DialogParent dialogParent) {
        super(model, showBranch, comments, clientFactory, mode, locator, dialogParent);
    }
}
