/*
 * Lists a GitHub account's repositories for a repository picker. Each call builds an OAuth
 * configuration from the remote's settings and an API client that uses the given password. It then
 * reads the user's own repositories first and the starred ones after them.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the repositories of a GitHub account: first its own, then the starred ones.
 */
final class GitHubRepositoryLister implements RepositoryLister {

    @NotNull
    private final GitHubProvider provider;
    @NotNull
    private final DialogParent parent;
    @NotNull
    private final AccountProvider accounts;

    GitHubRepositoryLister(@NotNull GitHubProvider provider, @NotNull DialogParent parent, @NotNull AccountProvider accounts) {
        this.provider = provider;
        this.parent = parent;
        this.accounts = accounts;
    }

    @Override
    public String getName() {
        return "GitHub";
    }

    @Override
    public List listRepositories(@NotNull RemoteConfigurable repository, @NotNull String password) throws IOException, OperationFailedException {
        // The remote must be a GitHubSettings; any other type throws ClassCastException.
        final GitHubConfig gitHub = GitHubConfigRegistry.createOAuth((GitHubSettings) repository, provider.licenses);
        final ApiClient client = new ApiClient(gitHub, password, new CredentialsPrompt(parent), provider.context, accounts, provider.resources, parent);
        final UserApi user = new UserApi(client);
        final List result = new ArrayList();
        // Own repositories are added before starred ones, and each group is wrapped with its own
        // number, 0 here and 1 below.
        result.addAll(GitHubProvider.wrapRepositories(user.listRepositories(), 0));
        result.addAll(GitHubProvider.wrapRepositories(user.listStarred(), 1));
        return result;
    }
}
