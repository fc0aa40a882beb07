package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes text with the bug ids of a project turned into links.
 */
final class ProjectSink implements StringSink {
    @NotNull
    private final ProjectLinkHandler handler;

    ProjectSink(@NotNull Project project) {
        this.handler = new ProjectLinkHandler(project, LinkHandler.DEFAULT);
    }

    @Override
    public void accept(@NotNull String text, @NotNull Renderer renderer) {
        handler.appendText(text, renderer);
    }
}
