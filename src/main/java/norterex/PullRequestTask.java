/*
 * Finishes a pull-request creation in the background. It optionally pushes the local branch to the
 * upstream remote chosen in confirmPush, then runs the ApiCall with the repository, the target
 * repository and a dialog parent. Whether that succeeds or fails, the creator's comment mode then
 * refreshes both involved remote repositories.
 */
package norterex;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PullRequestTask implements Operation<ClientEnvironmentFactory>
{

    final GraphProvider repository;
    final PushDecision pushDecision;
    final GitRef ref;
    final ApiCall runner;
    final RemoteRepo targetRepo;
    final DialogParent progress;
    final RemoteRepo sourceRepo;
    final PullRequestCreator creator;


    PullRequestTask(PullRequestCreator creator, GraphProvider repository,
      PushDecision pushDecision, GitRef ref, ApiCall runner, RemoteRepo targetRepo, DialogParent progress,
      RemoteRepo sourceRepo)
    {

        this.creator = creator;
        this.repository = repository;
        this.pushDecision = pushDecision;
        this.ref = ref;
        this.runner = runner;
        this.targetRepo = targetRepo;
        this.progress = progress;
        this.sourceRepo = sourceRepo;
    }

    @Override
    @NotNull
    public Set getRepositoryNames()
    {

        // The operation declares the single local repository path it works on.
        return Collections.singleton(repository.getRepositoryKey().getPath());
    }

    @Override
    @Nullable
    public Result execute(@NotNull ClientEnvironmentFactory clientFactory, @NotNull Output output,
      @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor)
      throws OperationFailedException
    {
        try
        {
            try (RepositoryClientEnvironment env = clientFactory.createClientEnvironment(repository.getRepositoryKey()))
            {
                // first holds the push answer and second the remote; when pushing, ref must be
                // non-null, which confirmPush ensures by proposing a push only for a local branch.
                if ((Boolean) pushDecision.first)
                {
                    final String branch = Assertions.check(ref).getName();
                    // Pushes the local branch to the branch of the same name on that remote before
                    // the API call, so the request includes the local commits.
                    env.newPushCommand().push((NameSource) pushDecision.second,
                                              (List) Collections.singletonList(FetchRefSpec.create(branch, branch, false)),
                                              PushMode.off, false, false, null, output.getMode(), options);
                }
                runner.run(repository, targetRepo, env, output, changeListener, RefreshListener.NO_OP, options, monitor, progress);
            }
        }
        catch (ApiException e)
        {
            // API errors are logged and end the operation with a null result instead of an
            // exception.
            ApiCall.LOG.error(e.getMessage(), e);
            return null;
        }
        catch (IOException e)
        {
            throw new OperationFailedException(e);
        }
        finally
        {
            // Runs on success and failure alike, refreshing both remote repositories in one call.
            this.creator.remoteSpec
              .refreshNow(new HashSet<>(Arrays.asList(new RemoteRepo[]{this.targetRepo, this.sourceRepo})));
        }
        return null;
    }
}
