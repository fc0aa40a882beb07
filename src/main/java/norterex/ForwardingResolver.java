package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolver that answers every query by going straight to the wrapped repository; it keeps no state
 * of its own.
 */
class ForwardingResolver implements RefCommitResolver {

    final GitRepository delegate;

    ForwardingResolver(GitRepository delegate) {
        this.delegate = delegate;
    }

    @Nullable
    @Override
    public CommitId resolve(@NotNull GitRef ref) {
        return delegate.resolveCommitId(ref);
    }

    @Nullable
    @Override
    public GitRef getRef() {
        // The cast assumes the repository's ref database value is a GitRef; any other type fails
        // here with a ClassCastException.
        return (GitRef) RefDatabase.forRepository(delegate, false).getHeadRef();
    }
    
}
