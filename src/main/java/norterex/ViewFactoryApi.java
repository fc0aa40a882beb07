package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the commit message section of a view for its context.
 *
 * @param <T> the context the section is created for
 */
public interface ViewFactoryApi<T> {

    /**
     * @param indent the indent of the section's text, null for none
     */
    @NotNull
    CommitMessageSection createView(@NotNull T context, @Nullable String indent, @NotNull DialogParent dialogParent);
}
