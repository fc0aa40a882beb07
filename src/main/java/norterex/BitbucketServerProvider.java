/*
 * Hooks Bitbucket Server pull requests and their comments into the generic pull request hosting
 * base. It creates a BitbucketServerCommentModel per repository and records pull request versions
 * as PullRequestInfo entries tagged with this provider. It writes those entries into the commit
 * graph, builds comment entries and thread panels, and opens the add-comment dialog for a commit.
 * Most base-class overrides cast the generic PullRequestSource to BitbucketServerCommentModel and
 * pass it to a typed protected helper. The service locator and repo view given to the constructor
 * are kept in fields for dialogs, edit actions and comment operations.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BitbucketServerProvider extends AbstractPullRequestHosting implements CommitResolver {

  /**
   * One shared style, built from the three Bitbucket icons, returned by getDefaultStyle.
   */
  public static final HostingStyle DESCRIPTOR = new HostingStyle(Icons.getBitbucketIcon(),
          Icons.getBitbucketLargeIcon(), Icons.getBitbucketSmallIcon());

  public BitbucketServerProvider(@NotNull ServiceLocator serviceLocator, @NotNull PullRequestSourceProvider sourceProvider, @NotNull RepoView settings) {
    super("Bitbucket Server", BitbucketIcons.LOGO, BitbucketProviders.INFO, sourceProvider, serviceLocator, settings, true);
    this.serviceLocator = serviceLocator;
    this.settings = settings;
  }

  protected BitbucketServerCommentModel createModel(@NotNull ServerRepository serverRepo, @NotNull GraphProvider graphProvider,
                                                    @NotNull RenderOptions renderOptions) {
    return new BitbucketServerCommentModel(serverRepo, graphProvider, renderOptions);
  }

  @Override
  public ProviderInfo getProviderInfo() {
    return BitbucketProviders.INFO;
  }

  @Override
  public HostingStyle getDefaultStyle() {
    return DESCRIPTOR;
  }

  @Override
  protected ServerRepository findRepositoryConfig(@NotNull GraphProvider graphProvider) {
    return ServerRepository.of(StashOperation.findMatchingConfig(graphProvider, this.getCommandContext()));
  }

  /**
   * Records one PullRequestInfo per pull request ref, keyed by its commit and with this provider
   * as context, which is the mark writeRefs later filters on.
   */
  protected void addBranches(@NotNull BitbucketServerCommentModel model, @NotNull DiffContext diffContext, @NotNull LoadContext repo) {
    Iterator iterator = model.getPullRequestRefs().values().iterator();

    while(iterator.hasNext()) {
      BranchNumberParser branch = (BranchNumberParser)iterator.next();
      model.putVersion(branch.getCommitId(), new PullRequestInfo(branch.getRefName(), branch.getCommitId(), this));
    }

  }

  @Override
  public void writeRefs(@NotNull DiffContext diffContext, @NotNull CommitGraph commitGraph) {
    // Clears what an earlier call added under the link base before adding again, so repeated
    // writes do not keep stale pull request commits.
    commitGraph.removeCommit(this.getLinkBase());
    Iterator iterator = this.getCommentMap(diffContext.getRepository()).values().iterator();

    while(iterator.hasNext()) {
      PullRequestItem branch = (PullRequestItem)iterator.next();
      // Only entries created by this provider are written, and items from other contexts or other
      // PullRequestItem types are skipped.
      if (branch instanceof PullRequestInfo && ((PullRequestInfo)branch).getContext() == this) {
        PullRequestInfo pullRequestInfo = (PullRequestInfo)branch;
        GitRef pullRequest = pullRequestInfo.getPullRequest();
        CommitId commit = pullRequestInfo.getCommit();
        commitGraph.addCommit(RefKey.forRef(pullRequest), commit, this.getLinkBase(), pullRequest);
      }
    }

  }

  /**
   * Each branch becomes a PullRequestNode merged into entries through addOrMergeEntry, with set
   * shared across the calls. The caller's refs set is then changed in place: names starting with
   * "refs/pulls/" are dropped, so a ref such as "refs/pulls/42/from" is represented only by its
   * entry.
   */
  protected List filterRefs(@NotNull BitbucketServerCommentModel model, @NotNull Map branches, @NotNull Set refs, @NotNull Map commentCache, @NotNull RefDatabase refDatabase) {
    List entries = new ArrayList();
    Set set = new HashSet();
    Iterator iterator = branches.values().iterator();

    while(iterator.hasNext()) {
      BranchNumberParser branch = (BranchNumberParser)iterator.next();
      this.addOrMergeEntry(new PullRequestNode(branch, branch.getCommit(), BitbucketProviders.INFO), set, commentCache, entries);
    }

    // pull request refs are represented by the entries above
    refs.removeIf((Predicate<GitRef>) (ref) -> ref.getName().startsWith("refs/pulls/"));
    return entries;
  }

  @Override
  public boolean supportsFile(@NotNull RemoteRepo remote) {
    return remote instanceof StashRepository;
  }

  @Override
  public boolean matchesRepository(@NotNull RepositoryConfig config) {
    // Always false, so a repository config alone never selects this provider.
    return false;
  }

  protected CommentTask createThreadsPanel(@NotNull BitbucketServerCommentModel model, boolean linkBase, @Nullable Set directories, @NotNull ExtendedClientEnvironmentFactory clientEnvironmentFactory,
                                            @NotNull CommentModeSettings commentModeSetting, @NotNull ServiceLocator context, @NotNull DialogParent dialogParent) {
    return new CommentThreadsPanel(model, linkBase, directories, clientEnvironmentFactory, commentModeSetting, context, dialogParent);
  }

  @Override
  protected List resolveBranchEntries(Set set, @NotNull RenderOptions renderOptions) {
    List operations = new ArrayList();
    Iterator iterator = this.sortPullRequests(set).iterator();

    while(iterator.hasNext()) {
      StashPullRequest model = (StashPullRequest)iterator.next();
      operations.add(new StashPullRequestCommentsOperation(model, renderOptions));
    }

    return operations;
  }

  @Override
  public final boolean isReviewable(@NotNull RootedRepository repository, @NotNull CommitId commitId) {
    // getStateIfEnabled yields null when the provider is off for this repository, and that case
    // answers false.
    BitbucketServerCommentModel model = (BitbucketServerCommentModel)this.getStateIfEnabled(repository);
    if (model == null) {
      return false;
    } else {
      return PullRequestSource.findReviewThreadFor(commitId, model) != null;
    }
  }

  @Override
  @Nullable
  public String getWebUrl(@NotNull RootedRepository repository, @NotNull CommentItem comment) {
    // Returns null when the provider is disabled, the comment is not a ServerCommentItem, or its
    // remote is not a StashRepository. Otherwise the path is the remote root joined with
    // "<owner>/<slug>" taken from the reply comment's ref.
    if (!this.isEnabled(repository)) {
      return null;
    } else if (!(comment instanceof ServerCommentItem)) {
      return null;
    } else {
      ServerCommentItem commentItem = (ServerCommentItem)comment;
      RemoteRepo remote = ((ServerCommentItem)comment).getRemote();
      if (!(remote instanceof StashRepository)) {
        return null;
      } else {
        ComparableName tag = commentItem.getReplyComment().getRef();
        return RepoPath.resolveName(remote.getRootPath(), tag.getRepository().getOwner() + "/" + tag.getSlug()).getPath();
      }
    }
  }

  @Override
  public boolean startComment(@NotNull RootedRepository repository, @NotNull CommitId commitId) {
    BitbucketServerCommentModel model = (BitbucketServerCommentModel)this.getStateIfEnabled(repository);
    if (model == null) {
      return false;
    } else {
      // The review thread found for the commit is cast to StashPullRequest, and a commit with no
      // thread returns false without opening a dialog.
      StashPullRequest thread = (StashPullRequest)PullRequestSource.findReviewThreadFor(commitId, model);
      if (thread == null) {
        return false;
      } else {
        DialogParent dialogParent = this.settings.getDialogParent();
        // The draft supplier runs when the dialog needs it, so the text settings are read from the
        // command runner at that moment.
        this.showCommentDialog(() -> {
          return ReplyDraft.create(new ArrayList(ServerRepository.listFor(model.getRepo())), "Bitbucket Server", this.serviceLocator.getCommandRunner().getEditorSettings().getTextSettings(), dialogParent);
        }, (CommentData)null, thread, model.getConnection(), "Add Comment", (remote, text, graphProvider, context) -> {
          return new PullRequestCommentOperation(commitId, null, text, this, context);
        }, dialogParent);
        // True means the dialog was shown, not that a comment was posted.
        return true;
      }
    }
  }

  @Override
  @NotNull
  public RemoteUri buildCommitUrl(@NotNull HostedRemoteConfig remoteLink, @NotNull CommitId commitId) {
    // The path is assembled as projects, then the owner, then "repos/<slug>/commits/<hash>", all
    // resolved against the config's root URL. For example, owner "TEAM" and slug "app" give
    // projects/TEAM/repos/app/commits/<hash>.
    return RemoteUri.of(((StashConfig)remoteLink.getConfig()).getRootUrl(),
            RepoPath.resolveName(RepoPath.resolveName(RepoPath.fromRelative("projects"), ((StashRepository)remoteLink.getRemote()).getOwner()),
                    "repos/" + ((StashRepository)remoteLink.getRemote()).getRepoSlug() + "/commits/" + commitId.getHash()));
  }

  @Override
  public String getName(@NotNull RootedRepository repository) {
    return BitbucketProviders.INFO.getName();
  }

  @Override
  public boolean isSupported(@NotNull RootedRepository repository) {
    // Support follows only the per-repository enabled flag.
    return this.isEnabled(repository);
  }

  @Override
  @Nullable
  public PullRequestSource resolve(@NotNull RootedRepository repository) {
    return this.getStateIfEnabled(repository);
  }

  @Override
  @NotNull
  protected PullRequestCreator createPreviewFactory(@NotNull CommentMode cms, @NotNull ServiceLocator context, @NotNull RepoView repoView) {
    return new ServerPullRequestCreator(cms, context, repoView);
  }

  protected ActionBase createAdapter(@NotNull StashPullRequest model, @NotNull GraphProvider graphProvider) {
    return new ServerEditAction(model, graphProvider, this.settings, this.getCommentModeValue(), this.serviceLocator);
  }

  @Override
  public boolean supportsRename(@NotNull RootedRepository repository, @NotNull String refName) {
    // Always false for every ref name.
    return false;
  }

  @Override
  protected boolean canEditComment(@NotNull CommentData data) {
    // Editing and replying both accept only ServerComment data.
    return data instanceof ServerComment;
  }

  @Override
  protected boolean isCommentable(@NotNull ReviewLink link) {
    // Only StashPullRequest links pass, which createEditAction relies on when it casts its link.
    return link instanceof StashPullRequest;
  }

  @Override
  protected boolean canReplyToComment(@NotNull CommentData data) {
    return data instanceof ServerComment;
  }

  @Override
  @NotNull
  protected CommentOperations createCommentHandler() {
    return new StashOperationFactory(this.serviceLocator, this);
  }

  @Override
  protected ActionBase createEditAction(@NotNull ReviewLink link, @NotNull GraphProvider graphProvider) {
    return this.createAdapter((StashPullRequest)link, graphProvider);
  }

  @Override
  protected PullRequestSource createSource(@NotNull HostedRepositoryConfig repository, @NotNull GraphProvider graphProvider, @NotNull RenderOptions renderOptions) {
    // The cast requires the hosted config to be a ServerRepository.
    return this.createModel((ServerRepository)repository, graphProvider, renderOptions);
  }

  @Override
  protected void notifyCommentAdded(@NotNull PullRequestSource repositoryPullRequestCache, @NotNull DiffContext diffContext, @NotNull LoadContext repo) {
    // Adding a comment re-records the pull request versions through addBranches.
    this.addBranches((BitbucketServerCommentModel)repositoryPullRequestCache, diffContext, repo);
  }

  @Override
  protected List buildCommentEntries(@NotNull PullRequestSource model, @NotNull Map branches, @NotNull Set directories, @NotNull Map commentCache, @NotNull RefDatabase db) {
    return this.filterRefs((BitbucketServerCommentModel)model, branches, directories, commentCache, db);
  }

  @Override
  protected CommentTask createCommentAction(@NotNull PullRequestSource model, boolean b, @Nullable Set directories, @NotNull ExtendedClientEnvironmentFactory clientEnvironmentFactory,
                                    @NotNull CommentModeSettings commentModeSetting, @NotNull ServiceLocator context, @NotNull DialogParent dialogParent) {
    return this.createThreadsPanel((BitbucketServerCommentModel)model, b, directories, clientEnvironmentFactory, commentModeSetting, context, dialogParent);
  }

  private final ServiceLocator serviceLocator;

  private final RepoView settings;
}
