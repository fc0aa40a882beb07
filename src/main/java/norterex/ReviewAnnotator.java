package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the review actions loaded for a repository to a context menu, in a submenu of their own.
 */
public final class ReviewAnnotator {


    public ReviewAnnotator(@NotNull RepoView view, @NotNull ReviewHost host) {
    }

    /** For a repository tab, whose review features are those of the application's context. */
    public ReviewAnnotator(@NotNull RepoView view, @NotNull com.miratra.norterex.RepoContext context) {
    }

    /**
     * Adds the actions among the loaded results; nothing is added when there are none.
     */
    public void annotate(@NotNull List results, @NotNull ActionSet actions, @NotNull FileNode root, @NotNull ActionContext context) {
        ActionSet review = null;
        for (Object result : results) {
            if (!(result instanceof ActionBase)) {
                continue;
            }
            if (review == null) {
                review = actions.addSubmenu("Review");
            }
            review.addItem((ActionBase) result);
        }
    }
}
