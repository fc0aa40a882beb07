package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The review comments of a commit, shown together as one group below its line comments.
 */
public final class CommentGroup {

    @NotNull
    private final List comments;

    public CommentGroup(@NotNull List comments) {
        this.comments = Collections.unmodifiableList(new ArrayList(comments));
    }

    @NotNull
    public List getComments() {
        return comments;
    }

    @Override
    public String toString() {
        return comments.size() + " review comments";
    }
}
