/*
 * Fills in the Bitbucket Server steps of pull request creation. It resolves the hosted
 * repositories from the matching server configuration, offers the current repository as the only
 * target, and, once the form is confirmed, runs an operation that posts the pull request through
 * the server client. The chosen branch is the source, and the target's branch is the destination.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates Bitbucket Server pull requests: the user picks the target branch and enters title and
 * description, and the pull request is posted through the server's REST API.
 */
final class ServerPullRequestCreator extends PullRequestCreator {
    @NotNull
    private final ServiceLocator locator;

    ServerPullRequestCreator(@NotNull CommentMode mode, @NotNull ServiceLocator locator, @NotNull RepoView view) {
        super(BitbucketProviders.INFO, mode, locator, view);
        this.locator = locator;
    }

    @Override
    @Nullable
    protected HostedRepositories resolveRepository(@NotNull GraphProvider repo, @NotNull ServiceLocator serviceLocator) {
        // Null when no remote points to a configured server, so there are no repositories to
        // create a pull request for.
        final ServerRepository config = ServerRepository.of(StashOperation.findMatchingConfig(repo, serviceLocator));
        return config != null ? config.getRepositories() : null;
    }

    /**
     * The repository itself is the target; there is none when its web address is not known.
     */
    @Override
    protected Set collectTargets(@NotNull ServiceLocator repoModel, @NotNull GraphProvider repo, @NotNull RemoteRepo currentRepo,
                                 @NotNull DialogParent dialogParent) {
        final String url = ServerRepository.getWebUrl(StashOperation.findMatchingConfig(repo, locator), currentRepo);
        if (url == null) {
            // For example, an SSH remote has no web address, so the set stays empty.
            return Collections.emptySet();
        }
        // The selection is built from the repository's full name, the host parsed from the web
        // address, and the address itself.
        final RepositorySelection selection = new RepositoryInfo(currentRepo.getFullName(), RemoteUri.parse(url).getHost(), url);
        return Collections.singleton(new TargetSet(currentRepo, selection.getUrl(), selection));
    }

    @Override
    protected void createRequests(@NotNull Set targets, @NotNull GitRef branch, @Nullable GitRef defaultBranch, @NotNull RemoteRepo sourceRepo,
                                  @NotNull RepositorySelection sel, @Nullable String message, @NotNull DialogParent dialogParent,
                                  RequestCallback callback) {
        // The form calls back with the chosen target, title and body; each confirmation hands a
        // new operation for the source repository to the callback.
        PullRequestForm.open(BitbucketProviders.INFO, targets, branch, defaultBranch, sourceRepo, message, false, locator, dialogParent, (target, title, body, draft) -> {
            final StashRepository targetRepo = (StashRepository) target.getRepository();
            // Both branch names are sent without their remote part.
            final String targetBranch = target.getBranch().getNameWithoutRemote();
            callback.run(sourceRepo, new StashOperation(locator) {
                @Override
                protected void applyTo(@NotNull RootedRepository repository, @NotNull StashClient client, @NotNull RepositoryClientEnvironment environment,
                                       @NotNull Output output, @NotNull OperationChangeListener changeListener, @NotNull RefreshListener refreshListener,
                                       @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor progressMonitor,
                                       @NotNull DialogParent dialogParent) throws OperationFailedException {
                    try {
                        client.createPullRequest(targetRepo, targetBranch, branch.getNameWithoutRemote(), title, body);
                    } catch (IOException e) {
                        // An I/O failure of the REST call becomes an OperationFailedException, the
                        // only checked exception applyTo may throw.
                        throw new OperationFailedException(e);
                    }
                }
            });
        });
    }
}
