/*
 * Wraps a RepositoryEndpoint as a RepositorySelection. The URL and display name come straight from
 * the delegate, while an int kind fixed at construction is carried alongside and returned
 * unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DelegatingSource implements RepositorySelection
{
    private final RepositoryEndpoint delegate;
    private final int kind;

    DelegatingSource(@NotNull RepositoryEndpoint delegate, int kind)
    {
        this.delegate = delegate;
        this.kind = kind;
    }

    @Override
    @NotNull
    public RemoteUri getUrl()
    {
        return delegate.getUrl();
    }

    @Override
    @NotNull
    public String getDisplayName()
    {
        return delegate.getDisplayName();
    }

    public RepositoryEndpoint getDelegate()
    {
        return delegate;
    }

    public int getKind()
    {
        return kind;
    }
}
