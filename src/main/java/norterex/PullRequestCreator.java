/*
 * Drives creating a pull request from a remote branch. createRequest runs a task on the file tree
 * that resolves the hosted repositories and asks whether unpushed local commits should be pushed.
 * The task then gathers candidate target branches from the chosen remote, the other configured
 * remotes and the repositories named by the subclass's collectTargets, and reads the commit
 * subject and default branch. It returns a function of a dialog parent that either reports that no
 * targets exist or calls the subclass's createRequests, whose RequestCallback schedules a
 * PullRequestTask. Subclasses supply the repository lookup, the extra targets and the dialog.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.lib.Ref;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PullRequestCreator
{
    private final ProviderInfo providerSettings;
    /**
     * Package-visible so that PullRequestTask can refresh the involved repositories through it
     * once its work ends.
     */
    final CommentMode remoteSpec;
    private final ServiceLocator repoModel;
    private final RepoView appContext;

    protected abstract HostedRepositories resolveRepository(@NotNull GraphProvider repo, @NotNull ServiceLocator serviceLocator);

    protected abstract Set collectTargets(@NotNull ServiceLocator repoModel, @NotNull GraphProvider repo,
      @NotNull RemoteRepo currentRepo, @NotNull DialogParent dialogParent) throws OperationFailedException, IOException;

    protected abstract void createRequests(@NotNull Set targets, @NotNull GitRef branch,
      @Nullable GitRef defaultBranch, @NotNull RemoteRepo sourceRepo, @NotNull RepositorySelection sel, @Nullable String message,
      @NotNull DialogParent dialogParent, RequestCallback callback);


    protected PullRequestCreator(@NotNull ProviderInfo providerSettings, CommentMode remoteSpec,
      ServiceLocator repoModel, RepoView appContext)
    {
        this.providerSettings = providerSettings;
        this.remoteSpec = remoteSpec;
        this.repoModel = repoModel;
        this.appContext = appContext;
    }

    public final boolean createRequest(@NotNull GraphProvider repology, @Nullable GitRef localHead,
      @NotNull GitRef remote)
    {
        RepositoryConfig repoConfig = repology.getConfig();

        final GitRemoteName remoteName = Assertions.check(remote.getRemote());
        // remote must be a tracking branch of its own remote: filterMatching turns, for example,
        // origin/feature into the plain branch feature, and get(0) fails on the empty list any
        // other ref yields.
        final GitRef matchingName =
          filterMatching(Collections.singletonList(remote), remoteName).get(0);

        // The task returns either null, which stops the flow here, or a function of a dialog
        // parent that shows the next dialog.
        this.appContext.getFileTree().runTask((ExecuteCallback<ClientEnvironmentFactory>) (clientFactory, options, monitor, p) ->
        {
            HostedRepositories repos = resolveRepository(repology, repoModel);
            if (repos == null)
            {
                return null;
            }

            // The remote's name picks the source repository among the hosted ones; a remote that
            // maps to none is logged and the flow stops.
            RemoteRepo remoteRepo = HostedRepositories.lookup(repos, (NameSource) Assertions.check(remote.getRemote()));
            if (remoteRepo == null)
            {
                ArgumentCommand.LOG.warn("Repository ID is unexpectedly null for " + remote);
                return null;
            }

            RepositorySelection sel = null;
            PushDecision pushDecision;
            Set<RemoteBranch> targets;
            GitRef defaultBranch;
            String startingTitle;
            // The client environment is closed before the dialog function is returned, so
            // everything that function needs is kept in the locals declared above.
            try (RepositoryClientEnvironment env = clientFactory.createClientEnvironment(repology.getRepositoryKey()))
            {
                pushDecision = confirmPush(localHead, env, providerSettings, monitor, p);
                // null means the push question was dismissed, and the user then gets no further
                // dialog.
                if (pushDecision == null)
                {
                    return null;
                }

                // Collects the repositories whose branches are already taken from local tracking
                // refs, so the ls-remote pass below skips them.
                Set<RemoteRepo> remoteRepos = new HashSet<>();
                remoteRepos.add(remoteRepo);

                targets = new HashSet<>();
                LocalGitRepository handle = env.getRepositoryHandle();
                List<GitRef> matching =
                  PullRequestCreator.filterMatching(RefLister.listRefs(handle), remoteName);
                for (GitRef entry : matching)
                {
                    // The branch the request starts from is not offered as its own target.
                    if ((entry.equals(matchingName)) && GitRemoteName.sameName(remoteName, remoteName))
                    {
                        continue;
                    }

                    targets.add(new RemoteBranch(remoteRepo, entry));
                }

                // Every other configured remote that maps to a different hosted repository adds
                // its tracking branches too, and is remembered in remoteRepos.
                for (ExcludedRef excludedRef : (List<ExcludedRef>) repoConfig.getRemotes())
                {
                    RemoteRepo remoteRepository = HostedRepositories.lookup(repos, excludedRef);
                    if ((remoteRepository == null) || Objects.equals(remoteRepository, remoteRepo))
                    {
                        continue;
                    }
                    remoteRepos.add(remoteRepository);
                    matching = PullRequestCreator.filterMatching(RefLister.listRefs(handle), excludedRef);
                    for (GitRef entry : matching)
                    {
                        targets.add(new RemoteBranch(remoteRepository, entry));
                    }
                }

                Set result;
                // API failures are rethrown as GitException and I/O failures as
                // OperationFailedException.
                try
                {
                    result = collectTargets(repoModel, repology, remoteRepo, p);
                }
                catch (ApiException e)
                {
                    throw new GitException(e);
                }
                catch (IOException e)
                {
                    throw new OperationFailedException(e);
                }
                // collectTargets must return at least one set; the selection is taken from
                // whichever set the iteration meets first, even one whose repository is skipped
                // below.
                Assertions.checkTrue(result.size() >= 1);
                for (TargetSet targetSet : (Set<TargetSet>) result)
                {
                    final RemoteRepo repository = (RemoteRepo) targetSet.first;
                    if (sel == null)
                    {
                        sel = (RepositorySelection) targetSet.third;
                    }
                    if (remoteRepos.contains(repository))
                    {
                        continue;
                    }

                    // Repositories without local tracking refs get their branches listed straight
                    // from the server through ls-remote on the set's URI.
                    RemoteUri uri = (RemoteUri) targetSet.second;
                    RemoteUriSpec helper = new RemoteUriSpec(uri);
                    GitLsRemote listRemote =
                      new GitLsRemote(env.getRepositoryPath(), env.getGitExecutableHolder(), env.getConnection());
                    RemoteRefs branches =
                      listRemote.listBranches(helper, true, CommandListener.NONE, monitor);
                    for (GitRef branch : (Set<GitRef>) branches.refNames())
                    {
                        targets.add(new RemoteBranch(repository, branch));
                    }
                }
                GitCommitInfo commitHead = null;
                CommitId head = handle.resolveRevision(remote);
                if (head != null)
                {
                    commitHead = handle.getCommit(head);
                }
                // The proposed title is the subject of the commit the remote ref resolves to, or
                // null when the ref does not resolve.
                startingTitle = (commitHead == null) ? null : commitHead.getSubject();
                // The remote's HEAD (e.g. origin/HEAD -> origin/main) names the default branch,
                // which the dialog preselects as the target.
                Ref remoteHead = handle.getGitRepo().findRef(GitRef.remote(remoteName.getName(), "HEAD").getName());
                // A missing or non-symbolic remote HEAD leaves no default branch; a symbolic one,
                // say to origin/main, gives the plain branch main.
                defaultBranch = remoteHead != null && remoteHead.isSymbolic()
                                ? GitRef.branch(GitRef.of(remoteHead.getTarget().getName()).getBranchName()) : null;
            }
            catch (IOException e)
            {
                throw new OperationFailedException(e);
            }

            // With no candidates, only a message is shown and no request is created.
            if (targets.isEmpty())
            {
                return (@NotNull DialogParent dialogParent) -> Dialogs.showMessage(
                  "sgProviderPullRequestCreateNoTargetRepositories",
                  "Create " + providerSettings.getTitle(),
                  "No target repositories found.",
                  "The repository is no " + providerSettings.getKey() +
                                                "-fork and there are no other remotes which are forks of this repository.",
                  false,
                  dialogParent);
            }
            // Non-null whenever the first visited target set carried a selection in its third
            // element.
            final RepositorySelection selF = Assertions.check(sel);

            return (@NotNull DialogParent dialogParent)
              -> createRequests(targets, matchingName, defaultBranch, remoteRepo, selF, startingTitle, dialogParent, new RequestCallback()
            {
                @Override
                public void run(RemoteRepo repo, ApiCall call)
                {
                    // remoteRepo fills the task's targetRepo slot, and the repository reported by
                    // the callback fills its sourceRepo slot; the task refreshes both when it
                    // ends.
                    PullRequestTask pullRequestTask =
                      new PullRequestTask(PullRequestCreator.this, repology, pushDecision, localHead, call, remoteRepo,
                                          dialogParent, repo);
                    appContext.getFileTree().execute(pullRequestTask,
                                                     new TaskName("Create " + providerSettings.getTitle()));
                }
            });
        });

        // Always true: the outcome is decided later in the task and the dialogs, not returned
        // here.
        return true;
    }

    /**
     * Keeps the given remote's branches as plain branch refs, drops local branches (the server may
     * lack them), remote HEAD refs and refs that are no branches, and returns them sorted.
     */
    @NotNull
    private static List<GitRef> filterMatching(@NotNull Collection<GitRef> refNames, @NotNull NameSource remote)
    {
        List<GitRef> result = new ArrayList<>();
        for (GitRef refName2 : refNames)
        {
            // Tags and other refs (e.g. the pull-request refs) are no branches to request from or to.
            if (refName2.isRemoteHead() || !refName2.isBranchOrRemote() || refName2.isBranch())
            {
                continue;
            }
            Assertions.checkTrue(refName2.isRemoteOrBranch(false));
            if (GitRemoteName.sameName(refName2.getRemote(), remote))
            {
                // The remote prefix is dropped, so origin/feature is returned as the branch
                // feature.
                result.add(GitRef.branch(refName2.getBranchName()));
            }
        }
        // Sorted with RefComparator, so callers see a fixed order whatever the order of the input
        // collection.
        return CollectionUtils.sorted(result, RefComparator.INSTANCE);
    }

    /**
     * Returns a decision whose first element says whether to push and whose second names the
     * upstream remote, or null when the question was dismissed. When there is no local branch, no
     * tracking status, no commit ahead or no upstream ref, no push is proposed and no dialog is
     * shown.
     */
    @Nullable
    private static PushDecision confirmPush(@Nullable GitRef localHead, @NotNull RepositoryClientEnvironment env,
      ProviderInfo providerSettings, @NotNull ProgressMonitor monitor, @NotNull DialogParent p) throws GitException
    {
        PushDecision push;
        if (localHead != null && localHead.isBranch())
        {
            TrackingStatus status = TrackingStatus.forBranch(localHead, env, false, true, monitor);
            if (status != null && status.getAhead() != 0)
            {
                GitRef remote = status.getRemote();
                if (remote == null)
                {
                    return new PushDecision(Boolean.FALSE, null);
                }
                int answer = Dialogs.confirm("sgProviderPullRequestCreatePushLocalCommits",
                  "Create " + providerSettings.getTitle(),
                  "Do you want to push your local commits first?",
                  "You have local commits which are not yet present in the server-side Provider " +
                                "repository. Unless you push them now," +
                                " these local commits will not be included in the " + providerSettings.getName() + ".",
                  "Push",
                  "Skip",
                  true,
                  false,
                  p);
                // An answer of -1 leads to the null returned below, which makes createRequest
                // stop; any other answer pushes only when it equals 8.
                if (answer != -1)
                {
                    return new PushDecision(answer == 8, remote.getRemote());
                }
                push = null;
            }
            else
            {
                return new PushDecision(Boolean.FALSE, null);
            }
        }
        else
        {
            push = new PushDecision(Boolean.FALSE, null);
        }
        return push;
    }
}
