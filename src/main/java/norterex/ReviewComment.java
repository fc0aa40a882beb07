package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The review of a pull request shown with a branch: the link to the pull request and how its
 * line and its details are rendered.
 */
public interface ReviewComment {
    @NotNull
    ReviewLink getLink();

    /** Changes whenever what the comment shows changes, so a redraw can be detected. */
    @NotNull
    String getStateKey();

    /** Renders the one-line summary shown next to the branch. */
    void render(@NotNull Renderer renderer, @NotNull LastChangedProvider lastChanged);

    /** Renders the details shown for a selected branch. */
    void renderDetails(@NotNull Renderer renderer, @NotNull LastChangedProvider lastChanged);

    /**
     * Writes the pull request's title; its number is written by the row before it.
     */
    static void write(@NotNull ReviewLink link, @NotNull Renderer renderer) {
        renderer.write(link.getEndpoint().getTitle());
    }

    /**
     * Writes what the provider calls the review, its title, subject and note, one per line.
     */
    static void writeDetails(@NotNull ReviewLink link, @NotNull ProviderInfo provider, @NotNull Renderer renderer) {
        final ProviderAnchor endpoint = link.getEndpoint();
        renderer.write(provider.getLabel() + " #" + endpoint.getRemoteInfo().getNumber() + ": ", ThemeColors.info);
        renderer.write(endpoint.getTitle());
        renderer.write("\n");
        renderer.write(endpoint.getSubject());
        final String note = endpoint.getNote();
        if (note != null) {
            renderer.write("\n");
            renderer.write(note, ThemeColors.info);
        }
    }
}
