/*
 * Creates commit message sections by delegating to the injected source factory, passing it the
 * context's repository and the dialog parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ViewFactory implements ViewFactoryApi<CommitViewContext> {
    private final CommitSourceFactory provider;

    public ViewFactory(CommitSourceFactory provider) {
        this.provider = provider;
    }

    @Override
    public CommitMessageSection createView(@NotNull CommitViewContext context, @Nullable String indent, @NotNull DialogParent dialogParent) {
        return provider.createSourceFor(context.getRepository(), dialogParent);
    }
}
