package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the review comments of a provider whose summary line is rendered by the subclass; the
 * details show the pull request's subject and note.
 */
public abstract class AbstractReviewLinkListener implements ReviewComment {
    @NotNull
    private final ReviewLink link;
    @NotNull
    private final RenderOptions options;
    @NotNull
    private final ProviderInfo provider;

    protected AbstractReviewLinkListener(@NotNull ReviewLink link, @NotNull RenderOptions options, @NotNull ProviderInfo provider) {
        this.link = link;
        this.options = options;
        this.provider = provider;
    }

    @Override
    @NotNull
    public final ReviewLink getLink() {
        return link;
    }

    @Override
    @NotNull
    public String getStateKey() {
        final ProviderAnchor endpoint = link.getEndpoint();
        return endpoint.getRemoteInfo() + "\0" + endpoint.getTitle() + "\0" + endpoint.getDate().getTime();
    }

    @Override
    public void renderDetails(@NotNull Renderer renderer, @NotNull LastChangedProvider lastChanged) {
        ReviewComment.writeDetails(link, provider, renderer);
    }
}
