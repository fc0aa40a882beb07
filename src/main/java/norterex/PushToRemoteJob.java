package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PushToRemoteJob extends RepositoryJob
{
  private final RemoteRefName sourceRemote;
  private final RemoteRefName targetRemote;

  private final boolean allowForce;
  private final boolean deleteRemote;
  private final DialogParent progressMonitor;

  PushToRemoteJob(RemoteRefName sourceRemote, RemoteRefName targetRemote,
                  boolean allowForce, boolean deleteRemote, @NotNull RootedRepository repository, @NotNull DialogParent progressMonitor)
  {
    super(repository);

    this.sourceRemote = sourceRemote;
    this.targetRemote = targetRemote;
    this.allowForce = allowForce;
    this.deleteRemote = deleteRemote;
    this.progressMonitor = progressMonitor;
  }

  @Nullable
  @Override
  protected Result execute(@NotNull DataSource dataSource, @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                           @NotNull ChangeNotifier listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException
  {
    // With source remote origin this maps refs/remotes/origin/main to refs/heads/main on the
    // target.
    FetchRefSpec refSpec = FetchRefSpec.create("refs/remotes/" + sourceRemote.getName() + "/*", "refs/heads/*", false);

    CommandListener cl = output.getMode();
    // askForcePush returns a boxed Boolean that goes to the push command unchanged, alongside the
    // allowForce flags.
    Boolean forcePush = PushOptionsHelper.askForcePush(environment, progressMonitor);
    PushResult pushResult = environment.newPushCommand().push(targetRemote,
        (java.util.List) Collections.singletonList(refSpec), PushFlags.of(allowForce), deleteRemote, false, forcePush, cl, options);

    PushOptionsHelper.reportResult(pushResult, output, true);
    // The result is reported before the rejection check, so it reaches the output whatever that
    // check does.
    PushOptionsHelper.failIfRejected(pushResult, targetRemote.getName());

    RemoteRefresher remoteRefresher = new RemoteRefresher(environment);
    // Refreshes the target remote after the push, using the same command listener.
    remoteRefresher.refresh(targetRemote, cl);

    return null;
  }
}
