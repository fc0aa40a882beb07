package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the review comments of a provider whose summary line is rendered by the subclass; the
 * details show the pull request's subject and note.
 */
public abstract class AbstractReviewLinkListener implements ReviewComment, Paintable {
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

    // As a row of the branches tree the pull request shows its summary line; the state key keeps
    // the row's expansion and selection.

    @Override
    @Nullable
    public EventHandler getHandler(@NotNull CompositeEventHandler compositeHandler) {
        return null;
    }

    @Override
    public void paint(@NotNull RenderContext ctx, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider) {
        paintOverlay(ctx, renderer, lastChangedProvider);
    }

    /** The branches view paints its rows through this, as for the ref nodes: the number and the summary line. */
    @Override
    public void paintOverlay(@NotNull RenderContext ctx, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider) {
        renderer.write("#" + link.getEndpoint().getRemoteInfo().getNumber() + ": ", ThemeColors.info);
        render(renderer, lastChangedProvider);
    }

    @Override
    @Nullable
    public String getKey() {
        return getStateKey();
    }

    @Override
    public void renderDetails(@NotNull Renderer renderer, @NotNull LastChangedProvider lastChanged) {
        ReviewComment.writeDetails(link, provider, renderer);
    }
}
