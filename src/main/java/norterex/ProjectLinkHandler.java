/*
 * Renders text with a project's configured bug ids as links and hands all other text to another
 * handler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Links the bug ids configured for a project; the text between them goes to the fallback handler.
 */
public final class ProjectLinkHandler implements LinkHandler {
    private final BugIdLinker linker;
    private final LinkHandler fallback;

    public ProjectLinkHandler(@NotNull Project project, @NotNull LinkHandler fallback) {
        this.linker = new BugIdLinker(project);
        this.fallback = fallback;
    }

    @Override
    public void appendText(@NotNull String text, @NotNull Renderer renderer) {
        // The linker feeds the sink in pieces: text passed to report goes through the fallback
        // handler, and reportWithDetail appends the message as a link to its URL.
        linker.linkBugIds(text, new MessageSink() {
            @Override
            public void report(@NotNull String message) {
                fallback.appendText(message, renderer);
            }

            @Override
            public void reportWithDetail(@NotNull String message, @NotNull String url) {
                renderer.appendLink(message, url);
            }
        });
    }
}
