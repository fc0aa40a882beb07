/*
 * Immutable holder that bundles a repository handle with its push settings and push prompt, handed
 * around as one value; every part is required non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitRequest {
    private final RepositoryHandle repository;
    private final PushSettings context;
    private final PushPrompt options;

    public CommitRequest(@NotNull final RepositoryHandle repository, @NotNull final PushSettings context, @NotNull final PushPrompt options) {
        this.repository = repository;
        this.context = context;
        this.options = options;
    }

    @NotNull
    public RepositoryHandle getRepository() {
        return repository;
    }

    @NotNull
    public PushSettings getContext() {
        return context;
    }

    @NotNull
    public PushPrompt getOptions() {
        return options;
    }
}
