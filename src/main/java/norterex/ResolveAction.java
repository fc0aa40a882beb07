/*
 * Keeps the repository, comment and provider view given at construction, and on perform passes the
 * first two to the view's resolve; the title is set once, in the constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves the review thread of a comment.
 */
public final class ResolveAction extends ActionBase {
    private final RootedRepository repository;
    private final CommentItem item;
    private final ProviderView providerView;

    public ResolveAction(@NotNull RootedRepository repository, @NotNull CommentItem item, @NotNull ProviderView providerView) {
        this.repository = repository;
        this.item = item;
        this.providerView = providerView;
        setTitle(Messages.get("Resolve"));
    }

    @Override
    protected void perform() {
        providerView.resolve(repository, item);
    }
}
