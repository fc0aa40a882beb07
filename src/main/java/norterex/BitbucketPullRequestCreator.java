package norterex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates Bitbucket pull requests on the host's own page: it opens the "create pull request" page
 * of the repository for the branch in the browser.
 */
final class BitbucketPullRequestCreator extends PullRequestCreator {
    @NotNull
    private final ServiceLocator locator;

    BitbucketPullRequestCreator(@NotNull CommentMode mode, @NotNull ServiceLocator locator, @NotNull RepoView view) {
        super(BitbucketProvider.INFO, mode, locator, view);
        this.locator = locator;
    }

    @Override
    @Nullable
    protected Repository6 resolveRepository(@NotNull GraphProvider repo, @NotNull ServiceLocator serviceLocator) {
        final BitbucketConfiguration config = BitbucketConfigurationFactory.of(repo, serviceLocator);
        return config != null ? config.getRepositories() : null;
    }

    /**
     * The repository itself is the target; there is none when its web address is not known.
     */
    @Override
    protected Set collectTargets(@NotNull ServiceLocator repoModel, @NotNull GraphProvider repo, @NotNull RemoteRepo currentRepo,
                                 @NotNull DialogParent dialogParent) {
        final String url = BitbucketConfigurationFactory.getWebUrl(BitbucketConfigurationFactory.of(repo, locator), currentRepo);
        if (url == null) {
            return Collections.emptySet();
        }
        final RepositorySelection selection = new RepositoryInfo(currentRepo.getFullName(), RemoteUri.parse(url).getHost(), url);
        return Collections.singleton(new TargetSet(currentRepo, selection.getUrl(), selection));
    }

    @Override
    protected void createRequests(@NotNull Set targets, @NotNull RefName3 branch, @NotNull RemoteRepo sourceRepo,
                                  @NotNull RepositorySelection sel, @Nullable String message, @NotNull DialogParent dialogParent,
                                  RequestCallback callback) {
        final String url = sel.getUrl().toUrlString(false);
        final String source = URLEncoder.encode(branch.getNameWithoutRemote(), StandardCharsets.UTF_8);
        Browser.openUrl(url + "/pull-requests/new?source=" + source);
    }
}
