/*
 * Runs a subclass's comment operation as a hosted-repository API call. run picks a Bitbucket
 * account, builds a client from it, and passes execute a comment writer over that client. The
 * caller's environment, output, listeners, progress objects and dialog parent go to execute as
 * well. Subclasses supply only execute, while the shared locator serves the account lookup and the
 * client's settings, remotes and fingerprints.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment operation on the pull request state of a repository, run with the repository's client
 * environment; the comment writer stores the comments it adds. As an API call it runs for a
 * Bitbucket repository, writing as the Bitbucket account of the repository's owner, else as the
 * first Bitbucket account.
 */
public abstract class CommentAction implements ApiCall {

    @NotNull
    protected final ServiceLocator locator;

    protected CommentAction(@NotNull ServiceLocator locator) {
        this.locator = locator;
    }

    /**
     * Gets the local repository taken from the graph, not the remote one given to run, and reports
     * its failures as OperationFailedException.
     */
    protected abstract void execute(@NotNull RootedRepository repository,
                                    @NotNull CommentWriter commentWriter,
                                    @NotNull RepositoryClientEnvironment environment,
                                    @NotNull Output output,
                                    @NotNull RepositoryChangeListener changeListener,
                                    @NotNull RefreshListener refreshListener,
                                    @NotNull ProgressDisplay options,
                                    @NotNull ProgressMonitor monitor,
                                    @NotNull DialogParent parent) throws OperationFailedException;

    @Override
    public void run(@NotNull GraphProvider graph, @NotNull RemoteRepo repository,
                    @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                    @NotNull OperationChangeListener changeListener, @NotNull RefreshListener refreshListener,
                    @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor progressMonitor,
                    @NotNull DialogParent dialogParent) throws IOException, OperationFailedException {
        final BitbucketSettings account = findAccount(repository);
        // findAccount returns null only when no Bitbucket account exists at all, so the call stops
        // here before any client is built.
        if (account == null) {
            throw new OperationFailedException("Bitbucket credentials are not yet configured.");
        }
        final BitbucketClient client = new BitbucketClient(BitbucketAccounts.buildRemote(account), account, locator.getSettingsHolder(),
                                                           new SecretPrompt(locator.getRemotes(), dialogParent), locator.getFingerprints(),
                                                           dialogParent);
        // The method reference turns the operation listener into the RepositoryChangeListener that
        // execute expects, so changes the subclass reports reach notifyChanged.
        execute(graph.getRepository(), new BitbucketCommentWriter(client), environment, output, changeListener::notifyChanged,
                refreshListener, commitOptions, progressMonitor, dialogParent);
    }

    @Nullable
    private BitbucketSettings findAccount(@NotNull RemoteRepo repository) {
        BitbucketSettings first = null;
        // Makes one pass: a match on the owner's name returns at once, otherwise the first account
        // seen is kept as the fallback. For example, accounts [a, b] with owner b give b, owner c
        // gives a, and no accounts give null.
        for (Object candidate : locator.findAll("bitbucket", BitbucketSettings.class)) {
            final BitbucketSettings account = (BitbucketSettings) candidate;
            if (repository.getOwner().equals(account.getName())) {
                return account;
            }
            if (first == null) {
                first = account;
            }
        }
        return first;
    }
}
