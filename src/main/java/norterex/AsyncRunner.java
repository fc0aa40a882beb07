package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the cell of a comment in the comment's style: a comment not yet sent is shown dimmed,
 * one that mentions the user in bold.
 */
final class AsyncRunner {
    private AsyncRunner() {
    }

    static void run(@NotNull Consumer<Renderer> render, @NotNull CommentItem item, @NotNull Renderer writer) {
        final Style previous = writer.getStyle();
        if (item.isPending()) {
            writer.setStyle(ThemeColors.SECONDARY);
        }
        writer.setBold(item.isUserMentioned());
        try {
            render.accept(writer);
        } finally {
            writer.setBold(false);
            writer.setStyle(previous);
        }
    }
}
