/*
 * Brings a pull request's commits into the local repository and records them as one merge commit
 * under a local ref. fetchCommits fetches the source head and then the target commit, each only
 * when the repository lacks it, through the remote entry whose URL matches the branch spec. It
 * then builds a two-parent commit and points the ref from BranchNumberParser.branchFor at it. As a
 * refresh job, refreshItem runs that work, reports the repository as modified, and refreshes the
 * target and source remotes.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FetchRemoteOperation extends AbstractRefreshJob {
   private static final JdkLogger log = LoggerFactory.getLogger("norterex.provider.fetch");
   /**
    * Debug switch read once at class load: when true the source fetch runs even if the head commit
    * is already present, while the target fetch stays conditional.
    */
   private static final boolean forceFetch = Settings.getBoolean("debug.provider.fetch.force", false);
   private final ProviderAnchor anchor;
   private final ProviderInfo providerSettings;

   /**
    * A link can be fetched only if its direction is readable and its endpoint's repository has a
    * URL.
    */
   public static boolean canFetch(ReviewLink link) {
      if (!link.getDirection().isReadable()) {
         return false;
      } else {
         return link.getEndpoint().getRepository().getUrl() != null;
      }
   }

   @NotNull
   public static CommitId fetchCommits(@NotNull ProviderAnchor anchor, @NotNull RepositoryClientEnvironment env, @NotNull Output mode, @NotNull ProviderInfo providerSettings, @NotNull ProgressDisplay options) throws OperationFailedException {
      CommandListener listener = mode.getMode();
      LocalGitRepository repo = env.getRepositoryHandle();
      RepositoryConfig repositoryConfig = RepositoryConfig.loadFromRepository(repo, env.getConnection());
      GitRef ref = BranchNumberParser.branchFor(anchor);
      RemoteBranchSpec remote = anchor.getRepository();
      // head is the source commit carried by the anchor's repository spec; parent below is the
      // target commit carried by the anchor ref itself.
      CommitId head = anchor.getRepository().getExtra().get();
      if (!repo.containsCommit(head) || forceFetch) {
         GitRemoteName remoteName = findRemoteEntry(remote, repositoryConfig);
         if (remoteName == null) {
            throw new OperationFailedException("Could not determine remote entry for " + providerSettings.getName() + " anchor " + anchor.getAnchor() + " from " + anchor.getSequence() + ".");
         }

         GitRef fetchRef = remote.getFetchRef();
         if (fetchRef == null) {
            throw new OperationFailedException("No fetch-ref for " + providerSettings.getName() + " anchor " + remote);
         }

         // Forced: the ref may hold the merge commit of an earlier fetch, which the new head does
         // not descend from.
         FetchRefSpec frs = FetchRefSpec.create(fetchRef.getName(), ref.getName(), true);
         env.newFetchCommand().fetchRemote(remoteName, Collections.singletonList(frs), false, false, true, 0, listener, options);
         // A successful fetchRemote call does not end the check: a head still missing afterwards
         // fails the operation.
         if (!repo.containsCommit(head)) {
            throw new OperationFailedException("Source commit '" + CommitIdFormat.shorten(head) + "' could not be fetched.");
         }
      }

      PullRequestRef remoteAnchor = anchor.getAnchor();
      CommitId parent = remoteAnchor.getExtra().get();
      if (!repo.containsCommit(parent)) {
         GitRemoteName remoteName = findRemoteEntry(remoteAnchor, repositoryConfig);
         if (remoteName == null) {
            throw new OperationFailedException("Could not determine remote entry for " + providerSettings.getName() + " anchor " + anchor.getAnchor() + " from " + anchor.getSequence() + ".");
         }

         GitRef fetchRef = remoteAnchor.getFetchRef();
         if (fetchRef == null) {
            throw new OperationFailedException("No fetch-ref for " + providerSettings.getName() + " anchor " + remoteAnchor);
         }

         // Lands in the same local ref as the source fetch; the ref is repointed to the merge
         // commit below, so only the fetched objects matter here.
         FetchRefSpec frs = FetchRefSpec.create(fetchRef.getName(), ref.getName(), true);
         env.newFetchCommand().fetchRemote(remoteName, Collections.singletonList(frs), false, false, true, 0, listener, options);
         if (!repo.containsCommit(parent)) {
            throw new OperationFailedException("Target commit '" + CommitIdFormat.shorten(parent) + "' could not be fetched.");
         }
      }

      // The merge of target and source becomes the first argument of a new commit whose parents
      // are, in order, the target and the source commit.
      CommitId mid = GitRepository.mergeCommits(parent, head, repo.getGitRepo());
      GitCommitInfo headCommitInfo = repo.getCommit(head);
      PersonInfo author = headCommitInfo.getAuthor();
      PersonInfo committer = headCommitInfo.getCommitter();
      // Example: title "Pull Request", sequence 42 and anchor title "Fix" give "Pull Request #42:
      // Fix"; author and committer are copied from the source head.
      String commitName = providerSettings.getTitle() + " #" + anchor.getSequence() + ": " + anchor.getTitle();
      CommitId newCurrent = GitRepository.createCommit(mid, Arrays.asList(parent, head), author, committer, commitName, repo.getGitRepo());
      // Points the ref at the new merge commit, replacing whatever commit either fetch left in it.
      env.newRefUpdateCommand().updateRef(ref, newCurrent, null, listener);
      // Callers get the source head, not the merge commit written to the ref.
      return head;
   }

   public FetchRemoteOperation(@NotNull GraphProvider repository, @NotNull ProviderAnchor anchor, @NotNull CommentMode remoteSpec, @NotNull ProviderInfo providerSettings, @NotNull DialogParent parent) {
      // The job's remote is the anchor's target remote; the source remote is refreshed separately
      // in refreshItem.
      super(repository, anchor.getAnchor().getRemote(), remoteSpec, parent);
      this.anchor = anchor;
      this.providerSettings = providerSettings;
   }

   @Override
   protected void refreshItem(@NotNull GraphProvider repository, @NotNull RemoteRepo repo, @NotNull RepositoryClientEnvironment env, @NotNull Output output, @NotNull OperationChangeListener listener, @NotNull RefreshListener refreshListener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor, @NotNull DialogParent parent) throws OperationFailedException {
      fetchCommits(this.anchor, env, output, this.providerSettings, options);
      // The change is reported at the repository root, so listeners see the whole repository as
      // modified.
      listener.notifyChanged(new DataSourceImpl(repository.getRepositoryKey(), RepoPath.ROOT), ChangeKind.MODIFIED, true);
      refreshListener.refresh(repo);
      refreshListener.refresh(this.anchor.getRepository().getRemote());
   }

   @Nullable
   private static GitRemoteName findRemoteEntry(@NotNull RemoteBranchSpec remote, @NotNull RepositoryConfig repositoryConfig) {
      RemoteUrls remoteUrl = Assertions.check(remote.getUrl());
      log.debug("Creating remoteId for " + remoteUrl);
      // Walks the pairs built from the spec's URL and the repository config, and names the remote
      // after the registered URI of the first pair whose two URLs match, so list order decides
      // between several matches.
      List<ControlPair> controls = RemoteUrls.collectByProtocol(remote.getUrl(), repositoryConfig);
      for (ControlPair control : controls) {
         ExcludedRef entry = (ExcludedRef)control.first;
         RemoteUri registered = (RemoteUri)control.second;
         RemoteUri remoteUri = entry.getUrl();
         log.debug("  ... checking entry " + remoteUri);
         if (HostedRepositories.urlsMatch(remoteUri, registered, true)) {
            log.debug("  => matching!");
            return new GitRemoteName(registered.toString());
         }
      }

      // No match yields null, which both callers in fetchCommits turn into an
      // OperationFailedException.
      return null;
   }
}
