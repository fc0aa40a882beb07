/*
 * Adapts the generic pull-request hosting to Bitbucket. It supplies the provider info, style and
 * configuration lookup, creates a BitbucketCommentIndex as the per-repository model, and maps
 * pull-request refs into version entries, graph commits and branch entries. The overrides typed to
 * the base classes cast their arguments to the Bitbucket types and delegate to the Bitbucket-typed
 * methods, so a model or item of another type fails with ClassCastException. The comment actions
 * look up the model through getStateIfEnabled and find the commit's review thread, then open a
 * dialog or build a path against the repository's Bitbucket remote.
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

public class BitbucketHosting extends AbstractPullRequestHosting {
	
	/**
	 * A single shared style holding the three icon sizes; getDefaultStyle returns it.
	 */
	public static final HostingStyle DESCRIPTOR=new HostingStyle(Icons.bitbucketIcon(), Icons.bitbucketSmallIcon(), Icons.bitbucketLargeIcon());
	
	/**
	 * Kept here as well as passed to the super constructor, because comment handlers, edit actions
	 * and the reply-draft settings need it.
	 */
	private final ServiceLocator serviceLocator;
	private final RepoView repoView;
	
	public BitbucketHosting (
		@NotNull ServiceLocator serviceLocator,
		@NotNull PullRequestSourceProvider sourceProvider,
		@NotNull RepoView repoView
	) {
		super("Bitbucket", BitbucketSupport.INSTANCE, BitbucketProvider.INFO, sourceProvider, serviceLocator,
				repoView,
				true);
		this.serviceLocator=serviceLocator;
		this.repoView=repoView;
	}
	
	protected BitbucketCommentIndex createModel (
		@NotNull BitbucketConfiguration config,
		@NotNull GraphProvider graph,
		@NotNull RenderOptions renderOptions
	) {
		return new BitbucketCommentIndex(config, graph, renderOptions);
	}
	
	@Override
	public ProviderInfo getProviderInfo () {
		return BitbucketProvider.INFO;
	}
	
	@Override
	public HostingStyle getDefaultStyle () {
		return DESCRIPTOR;
	}
	
	@Override
	protected BitbucketConfiguration findRepositoryConfig (@NotNull GraphProvider graph) {
		return BitbucketConfigurationFactory.of(graph, getCommandContext());
	}
	
	protected void populateModel (
		@NotNull BitbucketCommentIndex model,
		@NotNull DiffContext context,
		@NotNull LoadContext commandContext
	) {
		// Each pull-request ref of the model is recorded as a version of its commit, with this
		// hosting as the context, so writeRefs can later pick out only its own entries.
		for (BranchNumberParser ref : (Collection<BranchNumberParser>)model.getPullRequestRefs().values()) {
			model.putVersion(
				ref.getCommitId(),
				new PullRequestInfo(ref.getRefName(), ref.getCommitId(), this)
			);
		}
	}
	
	@Override
	public void writeRefs (@NotNull DiffContext context, @NotNull CommitGraph graph) {
		// Clears the entry under the link base before one commit is added per pull request, so
		// repeated calls do not pile up stale refs.
		graph.removeCommit(getLinkBase());
		
		for (final CommentItem item : (Collection<CommentItem>)getCommentMap(context.getRepository()).values()) {
			// The comment map can hold items from other sources; only PullRequestInfo whose
			// context is this instance is written.
			if (item instanceof PullRequestInfo && ((PullRequestInfo)item).getContext()==this) {
				final PullRequestInfo info=(PullRequestInfo)item;
				final GitRef name=info.getPullRequest();
				final CommitId commit=info.getCommit();
				graph.addCommit(RefKey.forRef(name), commit, getLinkBase(), name);
			}
		}
	}
	
	protected List buildCommentEntries (
		@NotNull BitbucketCommentIndex model,
		@NotNull Map pullRequestRefs,
		@NotNull Set remoteRefs,
		@NotNull Map commentMap,
		@NotNull RefDatabase refDatabase
	) {
		List result=new ArrayList<>();
		// The same set is passed to every addOrMergeEntry call, so all pull requests share one
		// record.
		Set maybeConflicting=new HashSet<>();
		
		for (BranchNumberParser pullRequest : (Collection<BranchNumberParser>)pullRequestRefs.values()) {
			addOrMergeEntry(
				new PullRequestNode(pullRequest, pullRequest.getCommit(), BitbucketProvider.INFO),
				maybeConflicting,
				commentMap,
				result);
		}
		
		// Changes the caller's set: every ref whose name starts with refs/pulls/ is removed after
		// the entries are built, so later users of remoteRefs no longer see them.
		remoteRefs.removeIf((Predicate<GitRef>)ref -> ref.getName().startsWith("refs/pulls/"));
		return result;
	}
	
	@Override
	public boolean supportsFile (@NotNull RemoteRepo remoteName) {
		// Only RepositoryId remotes are accepted, which matches the casts in getWebUrl and
		// buildCommitUrl.
		return remoteName instanceof RepositoryId;
	}
	
	@Override
	public boolean matchesRepository (@NotNull RepositoryConfig refDatabase) {
		// Always false, so this check never matches a repository config.
		return false;
	}
	
	public CommentTask createView (
		@NotNull BitbucketCommentIndex model,
		boolean isScm2,
		@Nullable Set expandedPaths,
		@NotNull ExtendedClientEnvironmentFactory clientEnvironmentFactory,
		@NotNull CommentModeSettings commentMode,
		@NotNull ServiceLocator serviceLocator,
		@NotNull DialogParent dialogParent
	) {
		return new BitbucketCommentView(model, isScm2, expandedPaths, clientEnvironmentFactory, commentMode, serviceLocator, dialogParent);
	}
	
	@Override
	protected List resolveBranchEntries (Set remoteRefs, @NotNull RenderOptions renderOptions) {
		List result=new ArrayList<>();
		
		// Entries keep the order that sortPullRequests returns.
		for (final BitbucketPullRequest pullRequest : (List<BitbucketPullRequest>)sortPullRequests(remoteRefs)) {
			result.add(new BitbucketBranchEntry(pullRequest, renderOptions));
		}
		
		return result;
	}
	
	@Override
	public final boolean isReviewable (@NotNull RootedRepository context, @NotNull CommitId commit) {
		// A null model means there is no enabled state for this context, so nothing is reviewable.
		final BitbucketCommentIndex model=(BitbucketCommentIndex)getStateIfEnabled(context);
		if (model==null) return false;
		// A commit is reviewable exactly when a review thread is found for it in the model.
		return PullRequestSource.findReviewThreadFor(commit, model)!=null;
	}
	
	@Override
	@Nullable
	public String getWebUrl (@NotNull RootedRepository context, @NotNull CommentItem item) {
		// No URL is given for a disabled context, for items that are not hosted commit comments,
		// or for comments whose remote is not a RepositoryId.
		if (!isEnabled(context)) {
			return null;
		}
		
		if (!(item instanceof HostedCommitComment)) {
			return null;
		}
		
		final HostedCommitComment comment=(HostedCommitComment)item;
		
		final RemoteRepo remote=comment.getRemoteRepo();
		if (!(remote instanceof RepositoryId)) {
			return null;
		}
		
		final RepoTag tag=comment.getRefInfo().getRepoTag();
		
		// The owner slug and the repository name are joined by a slash and resolved under the
		// remote's root path; for example, owner slug team and name app give team/app.
		final RepoPath path=RepoPath.resolveName(
			remote.getRootPath(),
			tag.getOwner().getSlug()+"/"+tag.getName()
		);
		
		// Returns only the resolved path, with no host.
		return path.getPath();
	}
	
	@Override
	public boolean startComment (@NotNull RootedRepository context, @NotNull CommitId commitId) {
		final BitbucketCommentIndex model=(BitbucketCommentIndex)getStateIfEnabled(context);
		if (model==null) return false;
		
		// Uses the same lookup as isReviewable, and the thread found is cast to
		// BitbucketPullRequest.
		BitbucketPullRequest reviewThread=(BitbucketPullRequest)PullRequestSource.findReviewThreadFor(commitId, model);
		if (reviewThread==null) return false;
		
		// Read once, so the draft supplier and the dialog get the same parent.
		DialogParent dialogParent=repoView.getDialogParent();
		
		// The draft is created lazily by the supplier, so the text settings are only read when the
		// dialog is shown.
		showCommentDialog( () -> {
				return ReplyDraft.create(
					new ArrayList<>(BitbucketConfiguration.toRepositoryId(model.getRepo())),
					"Bitbucket",
					serviceLocator.getCommandRunner().getEditorSettings().getTextSettings(),
					dialogParent);
			},
			null,
			reviewThread,
			model.getConnection(),
			"Add Comment",
			(n, filePath, graph, oid) -> {
				// The factory builds an AddCommitCommentAction for the commit given to
				// startComment, passing null as its second argument and taking the file path and
				// oid from the callback's arguments.
				return new AddCommitCommentAction(
					commitId,
					null,
					filePath,
					this,
					oid);
			},
			dialogParent);
		
		// True only once the dialog has been requested; the earlier returns cover a missing model
		// and a missing review thread.
		return true;
	}
	
	@Override
	@NotNull
	public RemoteUri buildCommitUrl (@NotNull HostedRemoteConfig model, @NotNull CommitId commitId) {
		// Requires the remote to be a RepositoryId; any other remote type throws
		// ClassCastException.
		final RepositoryId repoId=(RepositoryId)model.getRemote();
		// For example, hash abc123 gives the name commits/abc123, which is resolved under the
		// repository's root path and then placed on BITBUCKET_URL.
		final RepoPath path=RepoPath.resolveName(repoId.getRootPath(), "commits/"+commitId.getHash());
		return RemoteUri.withPath(BitbucketConfiguration.BITBUCKET_URL, path);
	}
	
	@Override
	public String getName (@NotNull RootedRepository context) {
		// The name is the same for every context.
		return BitbucketProvider.INFO.getName();
	}
	
	@Override
	public boolean isSupported (@NotNull RootedRepository context) {
		// Support depends only on whether the hosting is enabled for the context.
		return isEnabled(context);
	}
	
	@Override
	@NotNull
	protected PullRequestCreator createPreviewFactory (
		@NotNull CommentMode commentMode,
		@NotNull ServiceLocator serviceLocator,
		@NotNull RepoView repoView
	) {
		return new BitbucketPullRequestCreator(commentMode, serviceLocator, repoView);
	}
	
	protected ActionBase createEditAction (@NotNull BitbucketPullRequest item, @NotNull GraphProvider graph) {
		return new BitbucketEditAction(item, graph, repoView, getCommentModeValue(), serviceLocator);
	}
	
	@Override
	public boolean supportsRename (@NotNull RootedRepository context, @NotNull String username) {
		// Renaming is never supported, whatever the username.
		return false;
	}
	
	@Override
	protected boolean canEditComment (@NotNull CommentData item) {
		// Editing and replying (see canReplyToComment) are both allowed only for Bitbucket
		// comments.
		return item instanceof BitbucketComment;
	}
	
	@Override
	protected boolean isCommentable (@NotNull ReviewLink item) {
		return item instanceof BitbucketPullRequest;
	}
	
	@Override
	protected boolean canReplyToComment (@NotNull CommentData item) {
		return item instanceof BitbucketComment;
	}
	
	@Override
	@NotNull
	protected CommentOperations createCommentHandler () {
		return new BitbucketCommentHandler(serviceLocator, this);
	}
	
	@Override
	protected ActionBase createEditAction (@NotNull ReviewLink item, @NotNull GraphProvider graph) {
		return createEditAction((BitbucketPullRequest)item, graph);
	}
	
	@Override
	protected PullRequestSource createSource (
		@NotNull HostedRepositoryConfig config,
		@NotNull GraphProvider graph,
		@NotNull RenderOptions renderOptions
	) {
		// The config must be a BitbucketConfiguration, the type that findRepositoryConfig returns.
		return createModel((BitbucketConfiguration)config, graph, renderOptions);
	}
	
	@Override
	protected CommentTask createCommentAction (
		@NotNull PullRequestSource model,
		boolean isScm2,
		@Nullable Set expandedPaths,
		@NotNull ExtendedClientEnvironmentFactory clientEnvironmentFactory,
		@NotNull CommentModeSettings commentMode,
		@NotNull ServiceLocator serviceLocator,
		@NotNull DialogParent dialogParent
	) {
		return createView((BitbucketCommentIndex)model, isScm2, expandedPaths, clientEnvironmentFactory, commentMode, serviceLocator, dialogParent);
	}
	
	@Override
	protected void notifyCommentAdded (
		@NotNull PullRequestSource model,
		@NotNull DiffContext context,
		@NotNull LoadContext commandContext
	) {
		// Adding a comment records every pull-request ref of the model as a version again, just as
		// populateModel does.
		populateModel((BitbucketCommentIndex)model, context, commandContext);
	}
	
	@Override
	protected List buildCommentEntries (
		@NotNull PullRequestSource model,
		@NotNull Map pullRequestRefs,
		@NotNull Set remoteRefs,
		@NotNull Map commentMap,
		@NotNull RefDatabase refDatabase
	) {
		return buildCommentEntries((BitbucketCommentIndex)model, pullRequestRefs, remoteRefs, commentMap, refDatabase);
	}
}
