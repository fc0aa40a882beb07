/*
 * Holds a single bookmark name as an immutable value, which getNode returns unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The active bookmark of a repository.
 */
public final class BookmarkInfo {

    @NotNull
    private final BookmarkRequest node;

    public BookmarkInfo(@NotNull BookmarkRequest node) {
        this.node = node;
    }

    @NotNull
    public BookmarkRequest getNode() {
        return node;
    }
}
