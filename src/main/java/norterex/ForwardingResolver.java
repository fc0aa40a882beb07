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
    public CommitId resolve(@NotNull RefName3 ref) {
        return delegate.resolveCommitId(ref);
    }

    @Nullable
    @Override
    public RefName3 getRef() {
        // The cast assumes the repository's ref database value is a RefName3; any other type fails
        // here with a ClassCastException.
        return (RefName3) RefDatabase.forRepository(delegate, false).getHeadRef();
    }
    
}
