/*
 * Plugs GitLab into the generic pull-request hosting layer. It recognises GitLab repositories by
 * remote URL, creates a GitLabCommentTree per repository, and writes the resulting pull-request
 * refs into the commit graph. It also offers review, comment and reply actions and builds commit
 * web URLs. Most protected overrides only cast the generic source, config or thread types to their
 * GitLab forms and delegate to a GitLab-typed helper. The hostAccount and config fields set in the
 * constructor feed the dialogs, actions and operation factory created later.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitLabProvider extends AbstractPullRequestHosting {

  public static final HostingStyle descriptor = new HostingStyle(Icons.gitLabIcon(), Icons.gitLabSmallIcon(), Icons.gitLabLargeIcon());
  private final ServiceLocator hostAccount;
  private final RepoView config;

  /**
   * The check is a case-insensitive substring match on "gitlab.com" in any remote URL, and it
   * returns true at the first hit. Remotes whose URL string is null are skipped, and a URL without
   * that substring never matches.
   */
  public static boolean isGitLabRepository(@NotNull RepositoryConfig repoConfig) {
    for (ExcludedRef c : (List<ExcludedRef>) repoConfig.getRemotes()) {
      String s = c.getUrl().asString(false);
      if (s != null && s.toLowerCase().contains("gitlab.com")) {
        return true;
      }
    }
    return false;
  }

  public GitLabProvider(@NotNull ServiceLocator me, @NotNull PullRequestSourceProvider source, @NotNull RepoView repoView) {
    super("GitLab", GitLabServerType.INSTANCE, GitLabProviderInfo.INSTANCE, source, me, repoView, true);
    hostAccount = me;
    config = repoView;
  }

  protected GitLabCommentTree createLoader(@NotNull GitLabHostConfig repositoryConfig, @NotNull GraphProvider repoConfig, @NotNull RenderOptions context) {
    return new GitLabCommentTree(repositoryConfig, repoConfig, context);
  }

  @Override
  public ProviderInfo getProviderInfo() {
    return GitLabProviderInfo.INSTANCE;
  }

  @Override
  public HostingStyle getDefaultStyle() {
    return descriptor;
  }

  @Override
  protected GitLabHostConfig findRepositoryConfig(@NotNull GraphProvider repoConfig) {
    return GitLabHostConfigs.findConfiguration(repoConfig, getCommandContext());
  }

  /**
   * Registers each pull-request ref of the loader under its commit, tagged with this provider, so
   * writeRefs can find it later.
   */
  protected void addRemoteRefs(@NotNull GitLabCommentTree source, @NotNull DiffContext context, @NotNull LoadContext repo) {
    for (BranchNumberParser i : (Collection<BranchNumberParser>) source.getPullRequestRefs().values()) {
      source.putVersion(i.getCommitId(), new PullRequestInfo(i.getRef(), i.getCommitId(), this));
    }
  }

  @Override
  public void writeRefs(@NotNull DiffContext context, @NotNull CommitGraph graph) {
    // Entries under getLinkBase() are removed before the current set is re-added, so calling this
    // again does not keep refs from an earlier write.
    graph.removeCommit(getLinkBase());
    for (RefInfo i : (Collection<RefInfo>) this.getCommentMap(context.getRepository()).values()) {
      // The identity check keeps only refs created by this provider instance. Refs from any other
      // provider in the same map are skipped.
      if (i instanceof PullRequestInfo && ((PullRequestInfo) i).getContext() == this) {
        PullRequestInfo oldBranch = (PullRequestInfo) i;
        GitRef ref = oldBranch.getPullRequest();
        CommitId commit = oldBranch.getCommit();
        RefKey graphRef = RefKey.forRef(ref);
        graph.addCommit(graphRef, commit, getLinkBase(), ref);
      }
    }
  }

  @SuppressWarnings("unchecked")
  protected List buildComments(@NotNull GitLabCommentTree tree, @NotNull Map entries, @NotNull Set branchRefs, @NotNull Map refToCommit, @NotNull RefDatabase refDatabase) {
    List result = new ArrayList();
    Set addedCommitIds = new HashSet();
    for (BranchNumberParser i : (Collection<BranchNumberParser>) entries.values()) {
      PullRequestNode node = new PullRequestNode(i, i.getCommit(), GitLabProviderInfo.INSTANCE);
      // addedCommitIds is shared across the loop, so addOrMergeEntry can recognise nodes that
      // point at a commit already added.
      addOrMergeEntry(node, addedCommitIds, refToCommit, result);
    }
    // Mutates the caller's set: every ref whose name starts with "refs/pulls/" is removed after
    // the nodes are built.
    branchRefs.removeIf((Predicate<GitRef>) i -> i.getName().startsWith("refs/pulls/"));
    return result;
  }

  @Override
  public boolean supportsFile(@NotNull RemoteRepo remote) {
    return remote instanceof GitLabProject;
  }

  @Override
  public boolean matchesRepository(@NotNull RepositoryConfig c) {
    return isGitLabRepository(c);
  }

  protected CommentTask createTask(@NotNull GitLabCommentTree tree, boolean flag, @Nullable Set commentMap, @NotNull ExtendedClientEnvironmentFactory extendedEnv, @NotNull CommentModeSettings model, @NotNull ServiceLocator host, @NotNull DialogParent parent) {
    return new GitLabHostingTask(tree, flag, commentMap, extendedEnv, model, host, parent);
  }

  @Override
  protected final List resolveBranchEntries(Set comments, @NotNull RenderOptions context) {
    List result = new ArrayList();
    // The result keeps the order produced by sortPullRequests, one listener per review link.
    for (GitLabReviewLink i : (List<GitLabReviewLink>) sortPullRequests(comments)) {
      result.add(new GitLabDiscussionListener(i, context));
    }
    return result;
  }

  @Override
  public final boolean isReviewable(@NotNull RootedRepository repo, @NotNull CommitId commit) {
    GitLabCommentTree loader = (GitLabCommentTree) this.getStateIfEnabled(repo);
    // No loader state for this repository means nothing can be reviewed.
    if (loader == null) {
      return false;
    } else {
      // True only when the loader holds a review thread for this exact commit.
      ReviewLink result = PullRequestSource.findReviewThreadFor(commit, loader);
      return result != null;
    }
  }

  @Override
  @Nullable
  public String getWebUrl(@NotNull RootedRepository repo, @NotNull CommentItem item) {
    // Three early exits: a disabled repository, an item that is not a commit comment, or a
    // non-GitLab remote. Otherwise the result is an owner/repo path rather than a full URL; owner
    // "team" and repo "app" give "team/app".
    if (!isEnabled(repo)) {
      return null;
    } else if (!(item instanceof CommitCommentItem)) {
      return null;
    } else {
      CommitCommentItem entry = (CommitCommentItem) item;
      RemoteRepo remoteRef = entry.getRepoRef();
      if (!(remoteRef instanceof GitLabProject)) {
        return null;
      } else {
        RepoTag location = entry.getSource().getId();
        return location.getOwner().getName() + "/" + location.getRepoName();
      }
    }
  }

  @Override
  public boolean startComment(@NotNull RootedRepository repo, @NotNull CommitId commit) {
    GitLabCommentTree loader = (GitLabCommentTree) this.getStateIfEnabled(repo);
    if (loader == null) {
      return false;
    } else {
      ReviewLink threadRef = PullRequestSource.findReviewThreadFor(commit, loader);
      // A commit with no review thread gets no dialog and reports false.
      if (threadRef == null) {
        return false;
      } else {
        DialogParent repoPaths = this.config.getRepositoryPaths();
        // The reply draft is built lazily through the supplier. On submit, a
        // MergeRequestCommentOperation is created for this commit carrying the entered comment and
        // the chosen origin ref.
        showCommentDialog(
          () -> ReplyDraft.create(
            new ArrayList<>(GitLabHostConfig.forRepo(loader.getRepo())),
            "GitLab",
            hostAccount.getCommandRunner().getEditorSettings().getTextSettings(),
            repoPaths
          ),
          null,
          threadRef,
          loader.getConnection(),
          "Add Comment",
          (repoConfig, comment, userName, originRef) -> new MergeRequestCommentOperation(
            this,
            originRef,
            commit,
            null,
            comment
          ),
          repoPaths
        );
        return true;
      }
    }
  }

  @Override
  @NotNull
  public RemoteUri buildCommitUrl(@NotNull HostedRemoteConfig repository, @NotNull CommitId commit) {
    GitLabConfig gitLabConfig = (GitLabConfig) repository.getConfig();
    RemoteUri root = gitLabConfig.getRootUrl();
    // Without a configured root, the gitlab.com base URL for the configured protocol is used.
    if (root == null) {
      Protocol environment = gitLabConfig.getProtocol();
      root = GitLabConnectionSettings.forGitLabCom(environment).getBaseUrl();
    }

    GitLabProject repo = (GitLabProject) repository.getRemote();
    // With owner "team", slug "app" and commit "abc123", the result is the root resolved against
    // "team/app/commit/abc123".
    RepoPath repoPath = RepoPath.fromRelative(repo.getOwner() + "/" + repo.getRepoSlug());
    return RemoteUri.resolve(root, RepoPath.resolve(repoPath, RepoPath.fromRelative("commit/" + commit.getName())));
  }

  @Override
  public String getName(@NotNull RootedRepository repo) {
    return GitLabProviderInfo.INSTANCE.getName();
  }

  @Override
  public boolean isSupported(@NotNull RootedRepository repo) {
    return isEnabled(repo);
  }

  @Override
  @NotNull
  protected PullRequestCreator createPreviewFactory(@NotNull CommentMode mode, @NotNull ServiceLocator managed, @NotNull RepoView configPreviewer) {
    return new GitLabPullRequestCreator(mode, managed, configPreviewer);
  }

  protected ActionBase createReviewItem(@NotNull GitLabReviewLink threadRef, @NotNull GraphProvider repoConfig) {
    BranchNumberParser refWrapper = PullRequestSource.findRefIn(threadRef, this.getState(repoConfig.getRepository()));
    // A thread whose ref is not in this repository's state gets no action, and null is returned.
    if (refWrapper == null) {
      return null;
    } else {
      return new GitLabReviewAction(threadRef, refWrapper, repoConfig, this.config, this.getCommentModeValue(), this.hostAccount);
    }
  }

  @Override
  public boolean supportsRename(@NotNull RootedRepository repo, @NotNull String s) {
    return false;
  }

  @Override
  protected boolean canEditComment(@NotNull CommentData comment) {
    return comment instanceof GitLabComment;
  }

  @Override
  protected boolean isCommentable(@NotNull ReviewLink threadRef) {
    return threadRef instanceof GitLabReviewLink;
  }

  @Override
  protected boolean canReplyToComment(@NotNull CommentData comment) {
    if (!(comment instanceof GitLabDiscussionNote)) {
      return false;
    } else {
      // Only top-level discussion notes accept replies, which keeps threads one level deep as
      // built by GitLabCommentTree.fetchResults.
      return ((GitLabDiscussionNote) comment).getParent() == null;
    }
  }

  @Override
  @NotNull
  protected CommentOperations createCommentHandler() {
    return new GitLabOperationFactory(hostAccount, this);
  }

  @Override
  protected PullRequestSource createSource(@NotNull HostedRepositoryConfig repositoryConfig, @NotNull GraphProvider repoConfig, @NotNull RenderOptions context) {
    // The cast assumes the config came from findRepositoryConfig; any other type raises
    // ClassCastException.
    return createLoader((GitLabHostConfig) repositoryConfig, repoConfig, context);
  }

  @Override
  protected ActionBase createEditAction(@NotNull ReviewLink threadRef, @NotNull GraphProvider repoConfig) {
    return createReviewItem((GitLabReviewLink) threadRef, repoConfig);
  }

  @Override
  protected CommentTask createCommentAction(@NotNull PullRequestSource tree, boolean flag, @Nullable Set commentMap, @NotNull ExtendedClientEnvironmentFactory extendedEnv, @NotNull CommentModeSettings model, @NotNull ServiceLocator host, @NotNull DialogParent parent) {
    // Like the other overrides below, this narrows the generic source to GitLabCommentTree before
    // delegating, so it expects a source created by createSource.
    return createTask((GitLabCommentTree) tree, flag, commentMap, extendedEnv, model, host, parent);
  }

  @Override
  protected void notifyCommentAdded(@NotNull PullRequestSource source, @NotNull DiffContext context, @NotNull LoadContext repo) {
    addRemoteRefs((GitLabCommentTree) source, context, repo);
  }

  @Override
  protected List buildCommentEntries(@NotNull PullRequestSource tree, @NotNull Map entries, @NotNull Set branchRefs, @NotNull Map refToCommit, @NotNull RefDatabase refDatabase) {
    return buildComments((GitLabCommentTree) tree, entries, branchRefs, refToCommit, refDatabase);
  }
}
