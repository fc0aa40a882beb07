/*
 * Renders a column of hosting provider accounts. Each row is cast to RemoteConfigurable and its
 * provider is looked up by the account's provider id; that provider then writes both the row's
 * text and the cell's content.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows which account of which provider a configuration is, as the provider writes it.
 */
final class ProviderLabelProvider extends LabelProvider {
    final HostingProvidersPage owner;

    ProviderLabelProvider(HostingProvidersPage owner, String title) {
        super(title);
        this.owner = owner;
    }

    @Override
    public String getText(@NotNull Object row) {
        // Every row must be a RemoteConfigurable, or the cast throws a ClassCastException;
        // fillCell relies on the same cast.
        RemoteConfigurable account = (RemoteConfigurable) row;
        return HostingProviders.findProvider(account.getProviderId()).getNameFor(account);
    }

    @Override
    protected void fillCell(@NotNull Object row, @NotNull Renderer renderer) {
        RemoteConfigurable account = (RemoteConfigurable) row;
        HostingProviders.findProvider(account.getProviderId()).attach(account, renderer);
    }
}
