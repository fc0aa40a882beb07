/*
 * Menu action whose title is the localized Reply text. Performing it hands the repository and the
 * comment item to the provider view's reply method, which does the work.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Replies to a comment of a pull request.
 */
public final class ReplyAction extends ActionBase {
    private final RootedRepository repository;
    private final CommentItem item;
    private final ProviderView providerView;

    public ReplyAction(@NotNull RootedRepository repository, @NotNull CommentItem item, @NotNull ProviderView providerView) {
        this.repository = repository;
        this.item = item;
        this.providerView = providerView;
        setTitle(Messages.get("Reply"));
    }

    @Override
    protected void perform() {
        providerView.reply(repository, item);
    }
}
