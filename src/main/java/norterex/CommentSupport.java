package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hosting provider that reads pull requests and their comments for a repository.
 */
public interface CommentSupport {
    /**
     * Status icons of the provider; null when it has none.
     */
    @Nullable
    ProviderIcons getIcons();

    @NotNull
    ProviderInfo getType();

    /**
     * Whether the provider's data of the repository has been read already.
     */
    boolean isLoaded(@NotNull RootedRepository repository);

    /**
     * Whether the provider is configured for one of the remotes.
     */
    boolean matches(@NotNull Collection remotes);
}
