package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The render options of review comments: texts are rendered with the reviewers of the
 * repository's comment index.
 */
public final class CommentLookup implements RenderOptions {
    private final CommentIndex index;

    public CommentLookup(@NotNull CommentIndex index) {
        this.index = index;
    }

    @NotNull
    public CommentIndex getIndex() {
        return index;
    }
}
