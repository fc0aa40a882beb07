/*
 * Plugs GitHub into the generic pull-request hosting base by building a GitHubSource for each
 * repository. When the base calls notifyCommentAdded, each pull-request ref of the source is
 * recorded as a PullRequestInfo version and the source is kept under its repository path. getCache
 * later pairs those refs with the source's review threads by number, and writeRefs puts the
 * recorded infos into the commit graph. Comment work goes to GitHubActionFactory and
 * GitHubCommentTask, while startComment opens a dialog that posts either a pull-request issue
 * comment or a commit comment. The protected overrides cast the base's general types to GitHub
 * forms and delegate to typed helpers.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitHubHostingProvider
  extends AbstractPullRequestHosting
{
  /**
   * Shared by every instance; getDefaultStyle returns this one object, built from the normal,
   * small and large GitHub icons.
   */
  public static final HostingStyle defaultStyle = new HostingStyle(
    Icons.getGitHubIcon(), Icons.getGitHubSmallIcon(), 
    Icons.getGitHubLargeIcon());
  
  /**
   * Fixes the display name and provider info for the base class; the locator and view are also
   * kept for the comment dialog and for actions built later.
   */
  public GitHubHostingProvider(@NotNull ServiceLocator context, @NotNull PullRequestSourceProvider state, @NotNull RepoView view)
  {
    super("GitHub", GitHubStyles.DEFAULT, GitHubProviderInfo.INSTANCE, state, context, view, false);
    this.serviceLocator = context;
    this.repoView = view;
  }
  
  protected GitHubSource createRepository(@NotNull GitHubRepository config, @NotNull GraphProvider graph, @NotNull RenderOptions options)
  {
    return new GitHubSource(config, graph, options);
  }
  
  @Override
  public ProviderInfo getProviderInfo()
  {
    return GitHubProviderInfo.INSTANCE;
  }
  
  @Override
  public HostingStyle getDefaultStyle()
  {
    return defaultStyle;
  }
  
  @Override
  protected GitHubRepository findRepositoryConfig(@NotNull GraphProvider graph)
  {
    return GitHubRepository.find(graph, getCommandContext());
  }
  
  /**
   * Registers one PullRequestInfo per pull-request ref, keyed by its commit id and carrying this
   * provider. It then stores the source under its repository path, replacing any earlier source
   * for that path.
   */
  protected void addReviewRefs(@NotNull GitHubSource source, @NotNull DiffContext context, @NotNull LoadContext repository)
  {
    for (BranchNumberParser pr : (Collection<BranchNumberParser>)source.getPullRequestRefs().values()) {
      source.putVersion(pr.getCommitId(), new PullRequestInfo(pr.getRef(), pr.getCommitId(), this));
    }
    loadedSources.put(new ClientConfig(source.getConnection().getRepo().getPath()), source);
  }

  /**
   * The pull requests read from GitHub for the repository, by the branch part of their local
   * pull-request refs; null while no source of the repository is loaded or no pull request was
   * read yet.
   */
  @Nullable
  public PullRequestCacheEntry getCache(@NotNull ClientConfig repository)
  {
    GitHubSource source = loadedSources.get(repository);
    Set reviewThreads = source != null ? source.getReviewThreads() : null;
    if (reviewThreads == null) return null;
    PullRequestCacheEntry cache = new PullRequestCacheEntry();
    for (BranchNumberParser pr : (Collection<BranchNumberParser>)source.getPullRequestRefs().values()) {
      for (ReviewLink link : (Set<ReviewLink>)reviewThreads) {
        // Pairs refs with threads by number: a ref numbered 12 and a pull request numbered 12 give
        // an entry under the ref's branch name, while a ref with no matching thread adds nothing.
        if ((link.getEndpoint() instanceof PullRequest) && ((PullRequest)link.getEndpoint()).getNumber() == pr.getNumber()) {
          cache.put(new PullRequestEntry(pr.getBranchName(), (PullRequest)link.getEndpoint()));
        }
      }
    }
    return cache;
  }

  @Nullable
  public static PullRequestEntry findEntry(@NotNull PullRequestCacheEntry cache, @NotNull String branchName)
  {
    return cache.get(branchName);
  }
  
  @Override
  public void writeRefs(@NotNull DiffContext context, @NotNull CommitGraph graph)
  {
    // Removes the link-base entry first; the loop then adds each matching pull request under that
    // same base.
    graph.removeCommit(getLinkBase());
    for (PullRequestItem item : (Collection<PullRequestItem>)getCommentMap(context.getRepository()).values()) {
      // Identity check: only infos whose context is this very instance are written, so entries
      // made by another provider are left out.
      if ((item instanceof PullRequestInfo) && ((PullRequestInfo)item).getContext() == this) {
        PullRequestInfo info = (PullRequestInfo)item;
        GitRef pr = info.getPullRequest();
        CommitId sha = info.getCommit();
        RefKey reference = RefKey.forRef(pr);
        graph.addCommit(reference, sha, getLinkBase(), pr);
      }
    }
  }
  
  /**
   * Every ref becomes a PullRequestNode merged through the seen set against existing branches; the
   * source config and ref database are not read.
   */
  protected List collectRefs(@NotNull GitHubSource config, @NotNull Map refMap, @NotNull Set consumed, @NotNull Map existingBranches, @NotNull RefDatabase refs)
  {
    List items = new ArrayList();
    Set seen = new HashSet();
    for (BranchNumberParser pr : (Collection<BranchNumberParser>)refMap.values()) {
      addOrMergeEntry(new PullRequestNode(pr, pr.getCommit(), GitHubProviderInfo.INSTANCE), seen, existingBranches, items);
    }
    // Marks pull-request refs as handled by dropping every consumed ref whose name starts with
    // refs/pulls/.
    consumed.removeIf((Predicate<GitRef>)pr -> pr.getName().startsWith("refs/pulls/"));
    return items;
  }
  
  @Override
  public boolean supportsFile(@NotNull RemoteRepo repo)
  {
    return repo instanceof GitHubRepoId;
  }
  
  @Override
  public boolean matchesRepository(@NotNull RepositoryConfig config)
  {
    return hasGitHubRemote(config);
  }
  
  protected CommentTask createTask(@NotNull GitHubSource config, boolean showBranch, @Nullable Set collections, @NotNull ExtendedClientEnvironmentFactory clientFactory, @NotNull CommentModeSettings state, @NotNull ServiceLocator context, @NotNull DialogParent dialogParent)
  {
    return new GitHubCommentTask(config, showBranch, collections, clientFactory, state, context, dialogParent);
  }
  
  @Override
  protected final List resolveBranchEntries(Set refs, @NotNull RenderOptions options)
  {
    List localArrayList = new ArrayList();
    // Sorts the pull requests, then wraps each one so that drafts render with a leading "(draft)
    // ".
    for (GitHubReviewLink ref : (List<GitHubReviewLink>)sortPullRequests(refs)) {
      localArrayList.add(new GitHubDraftPrefixer(ref, options));
    }
    return localArrayList;
  }
  
  /**
   * False when no enabled source exists; otherwise true if comments are always enabled, else only
   * when a review thread is found for the commit.
   */
  @Override
  public final boolean isReviewable(@NotNull RootedRepository repository, @NotNull CommitId sha)
  {
    GitHubSource source = (GitHubSource)getStateIfEnabled(repository);
    if (source == null) return false;
    if (GitHubCommentTask.isAlwaysEnabled()) return true;
    return PullRequestSource.findReviewThreadFor(sha, source) != null;
  }
  
  @Override
  @Nullable
  public String getWebUrl(@NotNull RootedRepository repository, @NotNull CommentItem item)
  {
    // Returns null unless the provider is enabled and the item is a GitHub comment with a GitHub
    // remote.
    if (!isEnabled(repository)) return null;
    if (!(item instanceof GitHubCommentItem)) {
      return null;
    }
    GitHubCommentItem commentItem = (GitHubCommentItem)item;
    RemoteRepo remote = commentItem.getRemote();
    if (!(remote instanceof GitHubRepoId)) {
      return null;
    }
    RepoTag repoTag = commentItem.getComment().getId();
    RepoPath repoPath = remote.getRootPath();
    // Owner name and repository name joined by a slash (team and tools give team/tools), then
    // resolved against the remote's root path.
    String relPath = repoTag.getOwner().getName() + "/" + repoTag.getRepoName();
    return RepoPath.resolveName(repoPath, relPath).getPath();
  }
  
  /**
   * Returns false when no enabled source exists, or when the commit belongs to a pull request that
   * has no review thread; otherwise it opens the dialog and returns true.
   */
  @Override
  public boolean startComment(@NotNull RootedRepository repository, @NotNull CommitId sha)
  {
    GitHubSource source = (GitHubSource)getStateIfEnabled(repository);
    if (source == null) return false;
    // A commit found among the pull-request refs gets its comment on that pull request; any other
    // commit gets a plain commit comment and no thread.
    BranchNumberParser pullRequest = (BranchNumberParser)source.getPullRequestRefs().get(sha);
    GitHubReviewLink thread;
    if (pullRequest != null) {
      thread = (GitHubReviewLink)PullRequestSource.findReviewThreadFor(sha, source);
      if (thread == null) {
        return false;
      }
    } else {
      thread = null;
    }
    DialogParent parent = this.repoView.getDialogParent();
    
    // The outer lambda builds the draft from the repository's GitHub remotes and the editor text
    // settings. The inner one is the action run for the remote it receives, which opens API access
    // and posts the text.
    showCommentDialog(() -> ReplyDraft.create(new ArrayList(GitHubRepository.findRepositories(HostedRepositories.getRemotes(source.getRepo()))), "GitHub", this.serviceLocator.getCommandRunner().getEditorSettings().getTextSettings(), parent), null, thread, source.getConnection(), "Add Comment", (repo, text, graph, context) -> (graphProvider, remote, env, output, changeListener, refreshListener, commit, monitor, dialogParent) -> {
      RepositoryApi api = (RepositoryApi)GitHubActionBase.createAccess(true, context, graphProvider, (GitHubRepoId)remote, dialogParent)
        .first;
      if (pullRequest != null) {
        GitRef ref = pullRequest.getRef();
        // The number is read from the ref when the action runs; an unparsable ref, or a pull
        // request the API cannot find, stops the action with a GitException.
        Long id = BranchNumberParser.parsePullRequestNumber(ref);
        if (id == null) {
          throw new GitException("Could not parse pull request number from ref '" + ref.getName() + "'.");
        }
        PullRequest gitHubPr = api.getPullRequest(id.longValue());
        if (gitHubPr == null) {
          throw new GitException("Could not find pull request with ID " + id + ".");
        }
        api.addIssueComment(gitHubPr, text);
      } else {
        // No pull request: comment on the commit itself, with the three middle arguments left
        // null.
        api.commentOnCommit(sha, null, null, null, text);
      }
    }, parent);
    
    return true;
  }
  
  /**
   * Uses the configured root URL, or the github.com web URL for the configured protocol when none
   * is set. Commit abc123 on root path team/tools becomes team/tools/commit/abc123 under that
   * base.
   */
  @Override
  @NotNull
  public RemoteUri buildCommitUrl(@NotNull HostedRemoteConfig context, @NotNull CommitId commitId)
  {
    GitHubSettings config = (GitHubSettings)context.getConfig();
    RemoteUri baseUrl = config.getRootUrl();
    if (baseUrl == null) {
      baseUrl = GitHubConfig.forGitHubCom(config.getProtocol()).getWebUrl();
    }
    GitHubRepoId remote = (GitHubRepoId)context.getRemote();
    return RemoteUri.resolvePath(baseUrl, RepoPath.resolve(remote.getRootPath(), RepoPath.fromRelative("commit/" + commitId.getName())));
  }
  
  @Override
  public String getName(@NotNull RootedRepository repository) {
    return GitHubProviderInfo.INSTANCE.getName();
  }
  
  @Override
  public boolean isSupported(@NotNull RootedRepository repository)
  {
    return isEnabled(repository);
  }
  
  /**
   * True as soon as one remote URL contains github in any letter case; remotes whose URL string is
   * null are skipped, and no remotes gives false.
   */
  public static boolean hasGitHubRemote(@NotNull RepositoryConfig configs) {
    for (ExcludedRef excl : (List<ExcludedRef>) configs.getRemotes()) {
      String url = excl.getUrl().asString(false);
      if ((url != null) && (url.toLowerCase().contains("github"))) return true;
    }
    return false;
  }
  
  @Override
  @NotNull
  protected PullRequestCreator createPreviewFactory(@NotNull CommentMode mode, @NotNull ServiceLocator context, @NotNull RepoView view)
  {
    return new GitHubPreviewFactory(mode, context, view);
  }
  
  /**
   * Draft pull requests get no action, so callers must handle null.
   */
  protected ActionBase createPullRequestAction(@NotNull GitHubReviewLink pr, @NotNull GraphProvider state)
  {
    if (((PullRequest)pr.getEndpoint()).isDraft()) return null;
    return new GitHubReviewAction(pr, state, this.repoView, getCommentModeValue(), this.serviceLocator);
  }
  
  @Override
  public boolean supportsRename(@NotNull RootedRepository repository, @NotNull String branchName) {
    return false;
  }
  
  /**
   * Only Comment objects can be edited or replied to, matching the casts GitHubActionFactory
   * makes.
   */
  @Override
  protected boolean canEditComment(@NotNull CommentData comment) {
    return comment instanceof Comment;
  }
  
  @Override
  protected boolean isCommentable(@NotNull ReviewLink link) {
    return link instanceof GitHubReviewLink;
  }
  
  @Override
  protected boolean canReplyToComment(@NotNull CommentData comment)
  {
    return comment instanceof Comment;
  }
  
  /**
   * Each call builds a new factory that shares this provider and its locator.
   */
  @Override
  @NotNull
  protected CommentOperations createCommentHandler()
  {
    return new GitHubActionFactory(this.serviceLocator, this);
  }
  
  /**
   * Casts to GitHubReviewLink and returns null for drafts, as createPullRequestAction does.
   */
  @Override
  protected ActionBase createEditAction(@NotNull ReviewLink link, @NotNull GraphProvider state)
  {
    return createPullRequestAction((GitHubReviewLink)link, state);
  }
  
  @Override
  protected PullRequestSource createSource(@NotNull HostedRepositoryConfig config, @NotNull GraphProvider graph, @NotNull RenderOptions options)
  {
    return createRepository((GitHubRepository)config, graph, options);
  }
  
  @Override
  protected CommentTask createCommentAction(@NotNull PullRequestSource config, boolean showBranch, @Nullable Set collections, @NotNull ExtendedClientEnvironmentFactory clientFactory, @NotNull CommentModeSettings state, @NotNull ServiceLocator context, @NotNull DialogParent dialogParent)
  {
    return createTask((GitHubSource)config, showBranch, collections, clientFactory, state, context, dialogParent);
  }
  
  @Override
  protected void notifyCommentAdded(@NotNull PullRequestSource source, @NotNull DiffContext context, @NotNull LoadContext repository)
  {
    addReviewRefs((GitHubSource)source, context, repository);
  }
  
  @Override
  protected List buildCommentEntries(@NotNull PullRequestSource config, @NotNull Map refMap, @NotNull Set consumed, @NotNull Map existingBranches, @NotNull RefDatabase refs)
  {
    return collectRefs((GitHubSource)config, refMap, consumed, existingBranches, refs);
  }
  
  /**
   * Supplies the editor settings for the dialog's draft and goes to review actions and the comment
   * factory.
   */
  private final ServiceLocator serviceLocator;
  /**
   * Source of the dialog parent for comment dialogs, and the view given to review actions and
   * previews.
   */
  private final RepoView repoView;
  // The last loaded source of each repository.
  private final Map<ClientConfig, GitHubSource> loadedSources = new ConcurrentHashMap<>();
}
