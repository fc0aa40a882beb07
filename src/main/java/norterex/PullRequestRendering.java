package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Renders the summary line of a pull request.
 */
public final class PullRequestRendering {

    private PullRequestRendering() {
    }

    public static void render(@NotNull ReviewLink pullRequest, @NotNull Renderer renderer) {
        ReviewComment.write(pullRequest, renderer);
    }
}
