package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Lists the Bitbucket repositories the account is a member of.
 */
final class BitbucketRepositoryLister implements RepositoryLister {
    @NotNull
    private final BitbucketProvider provider;
    @NotNull
    private final SecretPrompt prompt;
    @Nullable
    private final DialogParent parent;

    BitbucketRepositoryLister(@NotNull BitbucketProvider provider, @NotNull SecretPrompt prompt, @Nullable DialogParent parent) {
        this.provider = provider;
        this.prompt = prompt;
        this.parent = parent;
    }

    @Override
    public String getName() {
        return provider.getLabel(false);
    }

    /**
     * The password is the account's refresh token; the client reads it from the account itself.
     */
    @Override
    public List listRepositories(@NotNull RemoteConfigurable repository, @NotNull String password) throws IOException {
        BitbucketSettings account = (BitbucketSettings) repository;
        BitbucketApi api = BitbucketAccounts.buildRemote(account);
        BitbucketClient client = new BitbucketClient(api, account, provider.requestFactory, prompt, provider.hostingProviders, parent);
        List<DelegatingSource> result = new ArrayList<>();
        for (JSONObject json : client.getAll("repositories?role=member&pagelen=100")) {
            // All repositories are listed with the same kind, which the repository column sorts
            // on first.
            result.add(new DelegatingSource(RepositoryLoader.toEndpoint(json, api.getProtocol()), 0));
        }
        return result;
    }
}
