package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The entry of one Bitbucket Server pull request in the branch and comment lists; the subclass
 * renders its summary line.
 */
public abstract class PullRequestView extends AbstractReviewLinkListener {
    @NotNull
    private final ViewKind kind;

    protected PullRequestView(@NotNull ReviewLink pullRequest, @NotNull RenderOptions options, @NotNull ViewKind kind) {
        super(pullRequest, options, BitbucketProviders.INFO);
        this.kind = kind;
    }

    /** Renders the summary line. */
    public abstract void apply(@NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider);

    @Override
    public final void render(@NotNull Renderer renderer, @NotNull LastChangedProvider lastChanged) {
        apply(renderer, lastChanged);
    }

    @Override
    public String toString() {
        return getLink() + " (" + kind + ")";
    }
}
