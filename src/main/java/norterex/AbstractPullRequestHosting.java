/*
 * Attaches a hosting provider's pull requests and review comments to repositories: it supplies the
 * comment lists, diff-line painting, context-menu actions and branch-tree entries, and opens the
 * edit, reply and delete flows. Each repository has one PullRequestSource for this provider, kept
 * in stateStore. acceptEvent replaces and loads that source whenever a repository's diff context
 * arrives, and the other methods read it back through getState or getStateIfEnabled. Those two
 * return null while hosting integration is switched off in the task queue. The final interface
 * methods either delegate to the abstract provider hooks or build results from the source's commit
 * map and results. Reads and replacements of stateStore take the monitor of this object, and
 * onStateChanged notifies listeners only for the source currently stored.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import com.miratra.q.gui.theme.Theme;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractPullRequestHosting implements CommentSupport, ProviderView, PullRequestStateProvider {
    private static final JdkLogger LOG = Loggers.getLogger("norterex.hosting");

    /**
     * One shared truncator, used by paintCell to shorten a comment body until it fits the pixel
     * width left beside the author and date.
     */
    private static final TextTruncator TEXT_TRUNCATOR = TextTruncator.INSTANCE;

    /**
     * Used in the "Add … Comment" action labels and passed to the comment editor in editComment.
     */
    final String providerName;

    final ServiceLocator context;
    final RepoView uiContext;

    /**
     * Branch-tree group that holds the pull request entries. createPanel recognises it by
     * identity, populate adds it only when review threads exist, and refreshEntries replaces its
     * children.
     */
    private final BranchCategory commentsNode;
    /**
     * Returned by createPanel for commentsNode and by getLinkBase; built once from the provider's
     * name.
     */
    private final PullRequestsUrl pullRequestsUrl;
    /**
     * Receives listeners through addListener and is fired only by onStateChanged, outside any
     * lock.
     */
    private final ChangeNotifier changeNotifier = new ChangeNotifier();
    private final RenderOptions repository;
    private final ProviderInfo providerInfo;
    /**
     * Holds one source per repository and provider, looked up with this object as key. Every read
     * or replacement in this class happens while holding this object's monitor, either directly or
     * through the synchronized getState.
     */
    private final PullRequestSourceProvider stateStore;
    /**
     * When false, supports reports only the RIGHT diff side as commentable.
     */
    private final boolean leftCommentsEnabled;

    /**
     * Passed on to every comment, fetch and review action this class builds; setCommentMode
     * replaces it.
     */
    CommentMode commentMode = CommentMode.DEFAULT;
    /**
     * Draft state made of a comment id and its text. showCommentDialog reuses the text only when
     * the id matches the comment being opened.
     */
    volatile CachedEditState cachedEditState;

    protected AbstractPullRequestHosting(
            @NotNull String providerName,
            @NotNull RenderOptions repository,
            @NotNull ProviderInfo providerInfo,
            @NotNull PullRequestSourceProvider stateStore,
            @NotNull ServiceLocator context,
            @NotNull RepoView uiContext,
            boolean leftCommentsEnabled
    ) {
        this.providerName = providerName;
        this.repository = repository;
        // The group is ordered one step after the plugin entries of the branch tree.
        this.commentsNode = new BranchCategory(providerInfo.getName(), BranchTreeProvider.PLUGINS_ORDER + 1, null);
        this.pullRequestsUrl = PullRequestsUrl.create(providerInfo.getName(), "pull-requests://", true);
        this.stateStore = stateStore;
        this.context = context;
        this.uiContext = uiContext;
        this.providerInfo = providerInfo;
        this.leftCommentsEnabled = leftCommentsEnabled;
    }

    /**
     * Called afresh each time an action needs one (menus, deleteComments, edit and reply), so no
     * handler is kept between calls.
     */
    @NotNull
    protected abstract CommentOperations createCommentHandler();

    /**
     * May return null; getItemActions and populateMenu then add no edit entry.
     */
    @Nullable
    protected abstract ActionBase createEditAction(@NotNull ReviewLink pullRequest, @NotNull GraphProvider repositoryConfig);

    /**
     * Called by acceptEvent under the lock on this object to make a new source for each event,
     * whether or not the event is a reload.
     */
    protected abstract PullRequestSource createSource(
            @NotNull HostedRepositoryConfig repositoryConfig,
            @NotNull GraphProvider repositoryPathsSource,
            @NotNull RenderOptions repository
    );

    /**
     * Null means the repository is not hosted by this provider. acceptEvent then clears the stored
     * source and returns false.
     */
    @Nullable
    protected abstract HostedRepositoryConfig findRepositoryConfig(@NotNull GraphProvider repositoryPathsSource);

    /**
     * collectItems supplies the source's pull request refs and a map from each already-loaded
     * item's key to that item.
     */
    protected abstract List buildCommentEntries(@NotNull PullRequestSource state, @NotNull Map commentEntries, @NotNull Set loadedEntries, @NotNull Map pullRequestMap, @NotNull RefDatabase descriptor);

    protected abstract boolean supportsFile(@NotNull RemoteRepo file);

    /**
     * getCommitUrl calls it for remotes in turn and keeps the URL chosen by the preferred-remote
     * rule.
     */
    @NotNull
    protected abstract RemoteUri buildCommitUrl(@NotNull HostedRemoteConfig repositoryConfig, @NotNull CommitId commitId);

    /**
     * Gates the populateMenu entries for a pull request: a non-commentable one gets no fetch, link
     * or review actions.
     */
    protected abstract boolean isCommentable(@NotNull ReviewLink pullRequest);

    /**
     * handleKey and tryAddComment offer editing only when this returns true.
     */
    protected abstract boolean canEditComment(@NotNull CommentData comment);

    /**
     * Decides whether handleKey adds a reply action and what isSelectable reports.
     */
    protected abstract boolean canReplyToComment(@NotNull CommentData comment);

    /**
     * updateEntries uses it twice: once for the children of each branch node, and once for the
     * entries matched to PullRequestNode items or placed under commentsNode.
     */
    protected abstract List resolveBranchEntries(Set reviewLinks, @NotNull RenderOptions repository);

    /**
     * filterItem builds a new factory on every call, using the current commentMode.
     */
    @NotNull
    protected abstract PullRequestCreator createPreviewFactory(@NotNull CommentMode commentMode, @NotNull ServiceLocator commandContext, @NotNull RepoView context);

    @NotNull
    protected final ServiceLocator getCommandContext() {
        return this.context;
    }

    /**
     * Called by findSourceFor once a source exists; that source is passed through unchanged.
     */
    protected abstract CommentTask createCommentAction(@NotNull PullRequestSource state, boolean exists, @Nullable Set comments, @NotNull ExtendedClientEnvironmentFactory editingFactory, @NotNull CommentModeSettings commentMode, @NotNull ServiceLocator commandContext, @NotNull DialogParent localDialogContext);

    /**
     * acceptEvent calls it right after the new source has loaded its pull requests, outside the
     * lock.
     */
    protected abstract void notifyCommentAdded(@NotNull PullRequestSource state, @NotNull DiffContext context, @NotNull LoadContext callback);

    // The providers implement these; the interface methods further down hand on to them.

    @NotNull
    public abstract ProviderInfo getProviderInfo();

    @NotNull
    public abstract HostingStyle getDefaultStyle();

    public abstract boolean matchesRepository(@NotNull RepositoryConfig config);

    public abstract boolean isSupported(@NotNull RootedRepository repository);

    public abstract void writeRefs(@NotNull DiffContext context, @NotNull CommitGraph graph);

    public abstract String getName(@NotNull RootedRepository repository);

    @Nullable
    public abstract String getWebUrl(@NotNull RootedRepository repository, @NotNull CommentItem item);

    public abstract boolean isReviewable(@NotNull RootedRepository repository, @NotNull CommitId commitId);

    public abstract boolean startComment(@NotNull RootedRepository repository, @NotNull CommitId commitId);

    public abstract boolean supportsRename(@NotNull RootedRepository repository, @NotNull String name);

    @NotNull
    @Override
    public final ProviderInfo getType() {
        // Asks the subclass each time instead of returning the providerInfo field given to the
        // constructor, which this class uses for request names and fetch actions.
        return getProviderInfo();
    }

    /**
     * The provider's own icon while its data is complete, the warning and error symbols otherwise.
     */
    @Nullable
    @Override
    public final ProviderIcons getIcons() {
        // The style is read once, so all three images come from the style in effect when getIcons
        // was called.
        final HostingStyle style = getDefaultStyle();
        return new ProviderIcons() {
            @Override
            public Image getDefaultImage() {
                return style.getIcon();
            }

            @Override
            public Image getWarningImage() {
                // SWT system images are owned by the display and must not be disposed by callers.
                return Display.getDefault().getSystemImage(SWT.ICON_WARNING);
            }

            @Override
            public Image getErrorImage() {
                return ImageHolder.ERROR;
            }
        };
    }

    /**
     * Whether the remotes (ExcludedRef) are of this provider's kind, as matchesRepository tells
     * for a repository's configuration.
     */
    @Override
    public final boolean matches(@NotNull Collection remotes) {
        return matchesRepository(RepositoryConfig.ofRemotes(remotes));
    }

    @Override
    public final boolean isLoaded(@NotNull RootedRepository repository) {
        return isSupported(repository);
    }

    @Override
    public final void dispatchEvent(@NotNull DiffContext context, @NotNull CommitGraph receiver) {
        writeRefs(context, receiver);
    }

    @Override
    public final String getItemName(@NotNull RootedRepository repository) {
        return getName(repository);
    }

    @Nullable
    @Override
    public final String getTooltip(@NotNull RootedRepository repository, @NotNull CommentItem item) {
        return getWebUrl(repository, item);
    }

    @Override
    public final boolean canApply(@NotNull RootedRepository repository, @NotNull CommitId commitId) {
        return isReviewable(repository, commitId);
    }

    @Override
    public final boolean isRemovable(@NotNull RootedRepository repository, @NotNull CommitId commitId) {
        // The interface's removal check is answered by the startComment hook.
        return startComment(repository, commitId);
    }

    @Override
    public final boolean matches(@NotNull RootedRepository repository, @NotNull String text) {
        // The text check is answered by the supportsRename hook.
        return supportsRename(repository, text);
    }

    @NotNull
    @Override
    public final List getItemsFor(@NotNull RootedRepository repository) {
        return getMenuItems(repository);
    }

    /**
     * Opens the reply dialog for the comment, as {@link #isVisible} does.
     */
    @Override
    public final void reply(@NotNull RootedRepository repository, @NotNull CommentItem item) {
        // The boolean from isVisible is dropped, so reply does nothing when the repository is
        // disabled, the item is not a BaseComment or no source is found.
        isVisible(repository, item);
    }

    @Override
    public final void resolve(@NotNull RootedRepository repository, @NotNull CommentItem item) {
        // Hosted comments offer no resolve here: canResolve keeps its default false.
    }

    /**
     * Scans the source's review threads for the one whose remote info matches the given id.
     * Returns null when the thread set is null or nothing matches.
     */
    @Nullable
    public static ReviewLink findPullRequestById(@NotNull PullRequestSource state, @NotNull String branchPointId) {
        Set<ReviewLink> matches = new HashSet<>();

        Set reviewThreads = state.getReviewThreads();
        if (reviewThreads == null) {
            return null;
        }

        for (ReviewLink remoteBranchInfo : (Set<ReviewLink>) reviewThreads) {
            if (BranchNumberParser.matches(remoteBranchInfo.getEndpoint().getRemoteInfo(), branchPointId)) {
                matches.add(remoteBranchInfo);
            }
        }

        if (matches.size() > 0) {
            // Several threads matching one id trip this assertion. Otherwise the single match is
            // returned.
            Assertions.assertTrue(matches.size() == 1);
            return matches.iterator().next();
        }

        return null;
    }

    /**
     * Orders pull requests by number, highest first, and breaks ties by repository name in
     * ascending order. For example, #12 sorts before #7, and two #5 entries from repositories "b"
     * and "a" come out as "a", then "b".
     */
    protected final List sortPullRequests(Collection pullRequests) {
        return CollectionUtils.sorted(pullRequests, (Comparator<ReviewLink>) (pr1, pr2) -> {
            RepoTag remoteBranchInfo1 = pr1.getEndpoint().getRemoteInfo();
            RepoTag remoteBranchInfo2 = pr2.getEndpoint().getRemoteInfo();

            // The minus sign reverses the natural order of the numbers to get descending order.
            int c = -Comparators.compare(remoteBranchInfo1.getNumber(), remoteBranchInfo2.getNumber());

            if (c != 0) {
                return c;
            }

            return Comparators.compare((Comparable) remoteBranchInfo1.getRepository().getName(), (Comparable) remoteBranchInfo2.getRepository().getName());
        });
    }

    /**
     * Gives an empty map rather than null when hosting is off or the repository has no source.
     */
    @NotNull
    protected final Map getCommentMap(@NotNull RootedRepository repositoryPathsSource) {
        PullRequestSource state = getState(repositoryPathsSource);
        return state != null ? state.getThreadMap() : Collections.emptyMap();
    }

    /**
     * Maps a pull request's remote branch to its entry in the branch browser. A single local
     * branch tracking that remote ref is preferred; otherwise the entry keyed by the remote ref
     * itself is used. When neither exists, or the spec matches no ref, a warning is logged and
     * null returned.
     */
    @Nullable
    public static GitBranchNode findBranchEntry(@NotNull RemoteBranchSpec remoteSpec, @NotNull Map branchEntries, @NotNull RepositoryConfig remoteConfig) {
        GitRef remoteName = RemoteBranchSpec.findMatchingRef(remoteSpec, remoteConfig);
        if (remoteName == null) {
            LOG.warn("No remote entry found for " + remoteSpec);
            return null;
        }

        // Null here also covers two or more local branches tracking the same ref, so an ambiguous
        // case falls back to the remote entry.
        GitBranchNode remoteBranchTreeNode = findBranchEntryForRemote(remoteName, branchEntries, remoteConfig);
        if (remoteBranchTreeNode != null) {
            return remoteBranchTreeNode;
        }

        GitBranchNode localBranchTreeNode = (GitBranchNode) branchEntries.get(remoteName);
        if (localBranchTreeNode != null) {
            return localBranchTreeNode;
        }

        LOG.warn("No branch-browser entry found for " + remoteSpec);
        return null;
    }

    /**
     * Fills and arms the editor for a new, edited or reply comment. With a pull request given, it
     * first checks that the local copy is current and stops with a warning otherwise. editComment
     * and replyToComment pass null for the pull request, so this check is skipped on those paths.
     */
    protected final void showCommentDialog(@NotNull Supplier<ReplyDraft> createDataView,
                                           @Nullable CommentData comment,
                                           @Nullable ReviewLink pullRequest,
                                           @NotNull GraphProvider repositoryConfig,
                                           @NotNull String title,
                                           @NotNull ApiCallFactory editCommentProc,
                                           @NotNull DialogParent localDialogContext) {
        if (pullRequest != null) {
            final PullRequestSource state = getState(repositoryConfig.getRepo());
            if (state == null) {
                // The repository has no source (or hosting is off), so no editor is created.
                LOG.warn("Invalid state");
                return;
            }

            // check if PR needs a re-fetch
            final ProviderAnchor endpoint = pullRequest.getEndpoint();
            final BranchNumberParser pullRequestId = state.findRef(pullRequest);
            if (pullRequestId == null) {
                LOG.warn("No local info found for pull request " + pullRequest.getEndpoint().getRemoteInfo());
                return;
            }

            // An outdated local copy shows a warning that may be suppressed by its key, and
            // returns before the draft supplier runs.
            if (BranchNumberParser.isOutdated(endpoint, pullRequestId)) {
                Dialogs.showWarning(
                        "sgPullRequestLocallyOutdated",
                        "Outdated " + providerInfo.getRequestName(),
                        "The " + providerInfo.getRequestName() + " is locally outdated.",
                        "You should re-fetch the " + providerInfo.getRequestNameInSentence()
                                + " before, otherwise editing comments will most likely fail.",
                        false,
                        localDialogContext
                );
                return;
            }
        }

        // The supplier runs only after every early return above, so no editor is built for an
        // aborted request.
        ReplyDraft draft = createDataView.get();

        // Boxed so a missing comment can be compared with the cached id through Objects.equals,
        // where two nulls count as equal.
        Long threadId = comment != null ? Long.valueOf(comment.getId().getNumber()) : null;
        // cachedEditState is volatile and may be cleared concurrently, so it is read once into a
        // local to keep the reads consistent.
        CachedEditState editState = cachedEditState;
        Long cachedThreadId = editState != null ? (Long) editState.commentId : null;
        // A cached draft is reused only when it belongs to the same comment id, or when both ids
        // are null for a new comment. Otherwise the comment's current text is used, or null for a
        // new comment or a reply.
        String cachedReplyText = editState != null && Objects.equals(threadId, cachedThreadId) ? (String) editState.text : comment != null && !draft.isReply() ? comment.getBody() : null;
        // For example, editing comment 42 while the cache holds id 42 with text "wip" restores
        // "wip"; with a cached id of 7 the comment's own body is used instead; a reply to a
        // comment gets null.
        draft.setText(cachedReplyText);
        // The submit task gets the same initial text that was put into the draft.
        draft.setSubmitHandler(new SubmitCommentTask(this, comment, draft, repositoryConfig, editCommentProc, title, cachedReplyText));
    }

    /**
     * Builds the provider's comment task for the repository's current source, or returns null when
     * none exists. Only the lookup is locked; the task is created outside the lock. Unlike
     * getState, this reads stateStore directly, so the hosting switch is not consulted.
     */
    @Nullable
    public final CommentTask findSourceFor(
            @NotNull GraphProvider repositoryPathsSource,
            boolean s,
            @Nullable Set commentData,
            @NotNull ExtendedClientEnvironmentFactory editingFactory,
            @NotNull CommentModeSettings commentMode,
            @NotNull ServiceLocator commandContext,
            @NotNull DialogParent localDialogContext
    ) {
        final PullRequestSource state;

        synchronized (this) {
            state = stateStore.getSource(repositoryPathsSource.getRepo(), this);
        }

        if (state == null) {
            return null;
        }

        return createCommentAction(state, s, commentData, editingFactory, commentMode, commandContext, localDialogContext);
    }

    protected PullRequestsUrl getLinkBase() {
        return this.pullRequestsUrl;
    }

    @Nullable
    @Override
    public final synchronized PullRequestSource getState(@NotNull RootedRepository repositoryPathsSource) {
        // The hosting switch is checked first, so a stored source is hidden while integration is
        // off.
        if (!context.getTaskQueue().isHostingEnabled()) {
            return null;
        }

        return stateStore.getSource(repositoryPathsSource, this);
    }

    /**
     * Called when a source changes. A source that acceptEvent has already replaced is ignored, so
     * listeners hear only about the one currently stored.
     */
    void onStateChanged(PullRequestSource s) {
        synchronized (this) {
            if (stateStore.getSource(s.getConnection().getRepo(), this) != s) {
                return;
            }
        }

        // Fired after leaving the synchronized block, so listeners run without holding this
        // object's monitor.
        this.changeNotifier.fire(this);
    }

    public final void setCommentMode(@NotNull CommentModeSettings commentMode) {
        this.commentMode = commentMode;
    }

    /**
     * True only when hosting is on and the repository has a stored source.
     */
    protected final boolean isEnabled(@NotNull RootedRepository repositoryPathsSource) {
        return getState(repositoryPathsSource) != null;
    }

    /**
     * Same outcome as getState, with a debug line that shows why nothing was returned when the
     * switch is off.
     */
    @Nullable
    protected final PullRequestSource getStateIfEnabled(RootedRepository repositoryPathsSource) {
        if (!context.getTaskQueue().isHostingEnabled()) {
            LOG.debug("Hosting provider integration disabled in Preferences");
            return null;
        }

        return getState(repositoryPathsSource);
    }

    @Override
    public final void addListener(@NotNull ObjectChangeListener listener) {
        // Each listener is wrapped so it receives the notifier's argument cast back to this class.
        this.changeNotifier.addListener(hosting -> listener.notifyChanged((AbstractPullRequestHosting) hosting));
    }

    /**
     * Reads stateStore without the hosting switch and without the lock; true only when a source
     * exists and reports itself dirty.
     */
    @Override
    public final boolean isDefault(@NotNull RootedRepository repositoryPathsSource) {
        PullRequestSource state = stateStore.getSource(repositoryPathsSource, this);

        return state != null && state.isDirty();
    }

    /**
     * Passes a file revision to the repository's source when this provider handles it. The return
     * value says whether the provider handles it at all. The non-short-circuit & means
     * findRepositoryConfig is always evaluated; != binds tighter than &, so the config check is a
     * boolean on its own.
     */
    @Override
    public final boolean acceptModel(@NotNull FileRevision change, boolean enabled) {
        boolean active = enabled & context.getTaskQueue().isHostingEnabled();
        GraphProvider repositoryPathsSource = GraphProvider.create(change.getRepository(), change.getRepositoryConfig());
        boolean supported = active & findRepositoryConfig(repositoryPathsSource) != null;
        PullRequestSource state = getStateIfEnabled(repositoryPathsSource.getRepo());
        if (supported && state != null) {
            state.applyRevision(change);
        }
        return supported;
    }

    /**
     * Entry point that replaces a repository's source whenever its diff context is delivered.
     * Under the lock it looks up the previous source, creates a new one when a configuration is
     * found, and stores it (or clears the entry) together with its owner. Loading happens
     * afterwards, outside the lock. A new source is created and loaded even when active is false;
     * active only governs the carry-over and the return value.
     */
    @Override
    public final boolean acceptEvent(@NotNull DiffContext diffContext, @NotNull LocalGitRepository loadContext, boolean reload, boolean enabled) {
        GraphProvider repositoryPathsSource = GraphProvider.create(diffContext.getRepository(), diffContext.getConfig().getRemotes());
        HostedRepositoryConfig repositoryConfig = findRepositoryConfig(repositoryPathsSource);
        boolean active = enabled & context.getTaskQueue().isHostingEnabled() & repositoryConfig != null;
        PullRequestSource state;
        synchronized (this) {
            PullRequestSource previousState = stateStore.getSource(repositoryPathsSource.getRepo(), this);
            state = repositoryConfig != null ? createSource(repositoryConfig, repositoryPathsSource, repository) : null;
            // Data from the previous source is carried over only for a non-reload event on an
            // active provider. For example, reload=false with a previous source keeps it, while
            // reload=true always starts from an empty source.
            if (!reload && previousState != null && state != null && active) {
                state.takeOver(previousState);
            }
            if (state != null) {
                stateStore.setSource(repositoryPathsSource.getRepo(), this, state);
                state.setOwner(this);
            } else {
                stateStore.setSource(repositoryPathsSource.getRepo(), this, null);
            }
        }
        if (state != null) {
            // Done outside the lock so a slow load does not block the synchronized readers of this
            // object.
            state.loadPullRequests(diffContext.getConfig().getRefStore(), loadContext);
            notifyCommentAdded(state, diffContext, loadContext);
        }
        return active;
    }

    @Override
    public final void dispatchAction(@NotNull BranchSnapshot snapshot) {
        // Must run on the UI thread because refreshEntries rewrites the children of branch-tree
        // nodes.
        ThreadAssertions.assertUiThread();
        RootedRepository repo = snapshot.getRepository();
        PullRequestSource state;
        synchronized (this) {
            state = stateStore.getSource(repo, this);
        }
        // A null source is passed through as well, which clears all pull request children from the
        // tree.
        refreshEntries(snapshot, state);
    }

    /**
     * Lists every comment known for the repository: the line comments of each commit, then the
     * review comments of each commit on every path, on both diff sides. The commit map and the
     * results are read together under the source's lock so they come from the same moment.
     * Iteration happens after that lock is released.
     */
    @NotNull
    @Override
    public final synchronized List getMenuItems(@NotNull RootedRepository repositoryPathsSource) {
        PullRequestSource state = getStateIfEnabled(repositoryPathsSource);
        if (state == null) {
            return Collections.emptyList();
        }

        Map commitMap;
        PullRequestResults results;
        synchronized (state) {
            commitMap = state.getCommitMap();
            results = state.getResults();
        }
        List items = new ArrayList<>();

        if (commitMap != null) {
            for (CommitId commitId : (Set<CommitId>) commitMap.keySet()) {
                items.addAll((Collection) commitMap.get(commitId));
            }
        }

        if (results != null) {
            for (CommitId commitId : results.getCommitIds()) {
                for (RepoPath path : results.getPaths(commitId)) {
                    items.addAll(results.getCommentsAt(commitId, path, DiffSide.BOTH));
                }
            }
        }

        return items;
    }

    /**
     * Puts the commit's line comments first, followed by a single CommentGroup that wraps all its
     * review comments. The group is added only when at least one review comment exists.
     */
    @NotNull
    @Override
    public final synchronized List getActions(@NotNull RootedRepository repositoryPathsSource, @NotNull CommitId commitId) {
        List items = new ArrayList(getLineComments(repositoryPathsSource, commitId));

        List reviewComments = getReviewComments(repositoryPathsSource, commitId);
        if (reviewComments.size() > 0) {
            CommentGroup rootItem = new CommentGroup(reviewComments);
            items.add(rootItem);
        }

        return items;
    }

    /**
     * Writes the commit's line comments one after another, each preceded by two line breaks. A
     * comment's body follows, after one more break, only when appendHeader returns true.
     */
    @Override
    public final synchronized void apply(@NotNull RootedRepository repositoryPathsSource, @NotNull CommitId commitId, @NotNull Renderer callback) {
        List lineComments = getLineComments(repositoryPathsSource, commitId);
        if (lineComments.isEmpty()) {
            return;
        }

        for (Object lineComment : lineComments) {
            CommentItem comment = (CommentItem) lineComment;

            callback.appendLineBreaks(2);

            boolean needsLineBreak = HtmlWriter.appendHeader(comment, callback, context.getConfigStore().getDateFormat(),
                    ThemeColors.COMMENT_PRIMARY,
                    ThemeColors.COMMENT_SECONDARY);
            if (needsLineBreak) {
                callback.appendLineBreaks(1);
                comment.renderBody(callback);
            }
        }
    }

    /**
     * Writes the HTML form of a comment line. Returns false for disabled repositories and for
     * lines that are not ChildComment, leaving them to other handlers.
     */
    @Override
    public final synchronized boolean handleClick(@NotNull RootedRepository repositoryPathsSource, @NotNull DiffLine line, @NotNull Renderer writer) {
        if (!isEnabled(repositoryPathsSource)) {
            return false;
        }
        if (!(line instanceof ChildComment)) {
            return false;
        }

        CommentHtml.append((BaseComment) line, writer, context.getConfigStore().getDateFormat());
        return true;
    }

    /**
     * Draws a comment row on one line: the body, indented by reply depth, on the left, and "author
     * at date" right-aligned. Text width is the cell width minus the indent, the author width and
     * a 20-pixel gap. For example, width 600, one parent (indent 20) and author text 150 pixels
     * wide leave 410 pixels for the body.
     */
    @Override
    public final boolean paintCell(@NotNull RootedRepository repositoryPathsSource, int y, int width, DiffLine line, GC gc, Theme theme) {
        if (!isEnabled(repositoryPathsSource)) {
            return false;
        }
        if (!(line instanceof ChildComment)) {
            return false;
        }

        ChildComment comment = (ChildComment) line;
        CommentData data = comment.getSource();
        Color color = theme.getColor("comment.textForeground");
        // Line breaks are normalised first and then turned into spaces, so a multi-line body fits
        // in one row.
        String text = Strings.normalizeLineBreaks(data.getBody()).replace("\n", " ");
        String authorAndDate = data.getAuthorName() + " at " + context.getConfigStore().getDateFormat().format(data.getDate());
        int authorWidth = gc.textExtent(authorAndDate).x;
        String truncatedText = TEXT_TRUNCATOR.truncate(text, width - getIndent(comment) - authorWidth - 20, gc);
        gc.setForeground(Assertions.notNull(color));
        // The true argument makes SWT draw the text with a transparent background over the row's
        // existing fill.
        gc.drawString(truncatedText, getIndent(comment), y, true);
        gc.drawString(authorAndDate, width - authorWidth, y, true);
        return true;
    }

    /**
     * Opens the editor for the user's own editable comments through tryAddComment; otherwise
     * returns false.
     */
    @Override
    public final boolean accepts(@NotNull RootedRepository repositoryPathsSource, @NotNull CommentItem item) {
        if (!isEnabled(repositoryPathsSource)) {
            return false;
        }

        return tryAddComment(repositoryPathsSource, item);
    }

    /**
     * Whether the item can be replied to. Only BaseComment items on enabled repositories qualify.
     */
    @Override
    public boolean isSelectable(@NotNull RootedRepository repositoryPathsSource, @NotNull CommentItem item) {
        if (!isEnabled(repositoryPathsSource)) {
            return false;
        }
        if (!(item instanceof BaseComment)) {
            return false;
        }

        return canReplyToComment(((BaseComment) item).getSource());
    }

    /**
     * Opens the reply dialog for a BaseComment and returns true; returns false when the repository
     * is disabled, has no source or the item is of another kind.
     */
    @Override
    public boolean isVisible(@NotNull RootedRepository repositoryPathsSource, @NotNull CommentItem item) {
        if (!isEnabled(repositoryPathsSource)) {
            return false;
        }
        if (!(item instanceof BaseComment)) {
            return false;
        }

        PullRequestSource state = getStateIfEnabled(repositoryPathsSource);
        if (state == null) {
            return false;
        }

        // The source's connection is passed as the repository configuration the dialog works
        // against.
        replyToComment(((BaseComment) item).getSource(), state.getConnection());
        return true;
    }

    /**
     * Deletes the BaseComment items in the list and ignores any others. Returns true for every
     * enabled repository, including when no comment was found and nothing was done.
     */
    @Override
    public final boolean canHandle(@NotNull RootedRepository repositoryPathsSource, @NotNull List items) {
        if (!isEnabled(repositoryPathsSource)) {
            return false;
        }

        List<BaseComment> commentData = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof BaseComment) {
                commentData.add((BaseComment) item);
            }
        }
        if (commentData.isEmpty()) {
            return true;
        }

        deleteComments(repositoryPathsSource, commentData);

        return true;
    }

    /**
     * Offers one "Add … Comment" action for a commit, but only when the repository has a source,
     * the commit has an id and the reviewable hook accepts it.
     */
    @NotNull
    @Override
    public final List getNodeActions(@NotNull RootedRepository repositoryPathsSource, @NotNull LogGraphCommit commit) {
        PullRequestSource state = getStateIfEnabled(repositoryPathsSource);
        CommitId commitId = commit.getCommitId();
        if (state == null || commitId == null) {
            return Collections.emptyList();
        }
        if (!isReviewable(repositoryPathsSource, commitId)) {
            return Collections.emptyList();
        }

        return Collections.singletonList(
                new ReloadPullTask(this, Messages.get("Add " + providerName + " Comment"), state, commitId)
        );
    }

    /**
     * Whether comments can be added on the given diff side. The RIGHT side is allowed whenever the
     * source exists and has comments enabled. The LEFT side is allowed only when
     * leftCommentsEnabled is also true. For example, with leftCommentsEnabled false, LEFT gives
     * false and RIGHT gives true.
     */
    @Override
    public final boolean supports(@NotNull RootedRepository repositoryPathsSource, @NotNull DiffSide side) {
        PullRequestSource state = getStateIfEnabled(repositoryPathsSource);
        if (state == null) {
            LOG.debug("  disabled (no configuration found)");
            return false;
        }

        if (!state.isIncludeMerged()) {
            LOG.debug("  state present, but comments are not enabled: is the "
                    + "pullRequestCommentPageLimit set to 0?");
            return false;
        }

        // Callers must pass only LEFT or RIGHT; BOTH trips this assertion.
        Assertions.assertTrue(side == DiffSide.LEFT || side == DiffSide.RIGHT);

        // && binds tighter than ||, so leftCommentsEnabled affects only the LEFT case.
        return isEnabled(repositoryPathsSource) && (side == DiffSide.RIGHT || leftCommentsEnabled && side == DiffSide.LEFT);
    }

    /**
     * Builds the pull request entries of the repository through buildCommentEntries. The last set
     * supplies the already-loaded items and is indexed by key; when two items share a key, the
     * later one wins.
     */
    @Override
    @NotNull
    public List collectItems(@NotNull RootedRepository key, @NotNull Set descriptor, @NotNull RefDatabase refDatabase, @NotNull Set localDialogContext) {
        PullRequestSource state;
        synchronized (this) {
            state = stateStore.getSource(key, this);
        }

        if (state == null) {
            return Collections.emptyList();
        }

        if (!isEnabled(key)) {
            return Collections.emptyList();
        }

        final Map pullRequestMap = new HashMap<>();
        for (Renderable item : (Set<Renderable>) localDialogContext) {
            pullRequestMap.put(item.getKey(), item);
        }

        return buildCommentEntries(state, state.getPullRequestRefs(), descriptor, pullRequestMap, refDatabase);
    }

    /**
     * Accepts the ref only when its upstream exists, has a remote, and that remote is known to the
     * source's configuration. The ref itself is not examined.
     */
    @Override
    public final boolean filter(@NotNull RootedRepository repositoryPathsSource, @NotNull GitRef ref, @Nullable GitRef upstream) {
        PullRequestSource state = getStateIfEnabled(repositoryPathsSource);
        if (state == null) {
            return false;
        }

        if (upstream == null) {
            return false;
        } else {
            NameSource r = upstream.getRemote();
            if (r == null) {
                return false;
            } else {
                final ExcludedRef config = state.getConfig().findRemote(r);
                if (config == null) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Hands the ref and its upstream to a fresh request factory. The upstream must not be null
     * here, as the notNull assertion requires.
     */
    @Override
    public final boolean filterItem(@NotNull GraphProvider repositoryPathsSource, @NotNull GitRef ref, @Nullable GitRef upstream) {
        if (!isEnabled(repositoryPathsSource.getRepo())) {
            return false;
        }

        return createPreviewFactory(commentMode, context, uiContext).createRequest(repositoryPathsSource, ref, Assertions.notNull(upstream));
    }

    /**
     * Fills the context menu of a comment line in the order edit, optional reply, delete. Edit is
     * added for every comment the hook allows but is enabled only when the user wrote it. Delete
     * is always added once editing is allowed.
     */
    @Override
    public final boolean handleKey(@NotNull GraphProvider repositoryPathsSource, @NotNull DiffLine line, @NotNull ActionMenuBuilder actionSet) {
        if (!isEnabled(repositoryPathsSource.getRepo())) {
            return false;
        }

        if (!(line instanceof ChildComment)) {
            return false;
        }
        CommentData data = ((ChildComment) line).getSource();

        if (!canEditComment(data)) {
            return false;
        }

        ChildComment comment = (ChildComment) line;
        ActionBase editAction = new EditHostedCommentAction(this, Messages.get("Edit Comment"), comment, repositoryPathsSource);
        editAction.setEnabled(comment.isAuthorSelf());
        actionSet.addItem(editAction);

        if (canReplyToComment(data)) {
            actionSet.addItem(new ReplyCommentAction(this, Messages.get("Reply Comment"), data, repositoryPathsSource));
        }
        actionSet.addItem(new ReloadCommentTask(this, Messages.get("Delete Comment"), comment, repositoryPathsSource));
        return true;
    }

    /**
     * Opens the editor for the user's own editable comment, like accepts, but starting from a
     * repository configuration.
     */
    @Override
    public final boolean paintItem(@NotNull GraphProvider repositoryPathsSource, @NotNull DiffLine line) {
        if (!isEnabled(repositoryPathsSource.getRepo())) {
            return false;
        }

        return tryAddComment(repositoryPathsSource.getRepo(), line);
    }

    /**
     * Offers an "Add … Comment" action at a diff position. The location must be a DiffLocation
     * because it is cast without a check. No action is added when the position has no line info or
     * its commit belongs to no review thread.
     */
    @Override
    public final boolean handleEdit(@NotNull GraphProvider repositoryPathsSource,
                                                @NotNull Object location,
                                                int offset,
                                                @NotNull ActionMenuBuilder actionSet,
                                                boolean force) {
        // create actions for diff preview
        LOG.debug("Check addPreviewCreateAction for " + providerName);
        PullRequestSource state = getStateIfEnabled(repositoryPathsSource.getRepo());
        if (state == null) {
            LOG.debug("  disabled (no configuration found)");
            return false;
        }
        LOG.debug("  enabled");

        final DiffLocation commentLocation = (DiffLocation) location;
        DialogParent localDialogContext = uiContext.getDialogParent();

        LineInfo commitId = commentLocation.getLineInfo();
        if (commitId == null) {
            return false;
        }

        CommitId id = commitId.getCommitId();
        RepoPath path = commentLocation.getPath();
        ReviewLink review = PullRequestSource.findReviewThreadFor(id, state);
        if (review == null) {
            return false;
        }

        AddCommentTask action = new AddCommentTask(this,
                Messages.get("Add " + providerName + " Comment"),
                state,
                localDialogContext,
                review,
                repositoryPathsSource,
                id,
                path,
                offset,
                force
        );

        actionSet.addItem(action);

        return true;
    }

    /**
     * Only this provider's own group node receives the pull request link base; any other group
     * gets null.
     */
    @Override
    @Nullable
    public final PullRequestsUrl createPanel(@NotNull RootedRepository repositoryPathsSource, @NotNull BranchTreeGroup item) {
        if (item == this.commentsNode) {
            return this.pullRequestsUrl;
        }

        return null;
    }

    /**
     * Pull request nodes get an icon chosen by their pull request's state; any other item gets
     * null.
     */
    @Override
    @Nullable
    public final IconDescriptor createProvider(@NotNull RootedRepository repositoryPathsSource, @NotNull Renderable item) {
        if (item instanceof PullRequestNode) {
            return HostingIcons.forState(((PullRequestNode) item).getPullRequest().getState());
        }

        return null;
    }

    /**
     * Adds this provider's group to the branch tree when the source has review threads, then files
     * every PullRequestNode from the items under it. The lock is held only while the source is
     * read.
     */
    @Override
    public final void populate(@NotNull RootedRepository repositoryPathsSource, @NotNull List items, @NotNull RefGroupMap refDatabase) {
        if (!isEnabled(repositoryPathsSource)) {
            return;
        }

        // add dynamic category if comments are present
        synchronized (this) {
            PullRequestSource state = stateStore.getSource(repositoryPathsSource, this);
            if (state == null) {
                return;
            }

            Set reviewThreads = state.getReviewThreads();

            if (reviewThreads != null && !reviewThreads.isEmpty()) {
                refDatabase.addGroup(this.commentsNode);
            }
        }

        // add comment nodes
        for (Object item : items) {
            // Nodes are added to the group even when the group itself was not added above because
            // the thread set was empty.
            if (!(item instanceof PullRequestNode)) {
                continue;
            }
            refDatabase.add(this.commentsNode, (Renderable) item);
        }
    }

    protected CommentMode getCommentModeValue() {
        return this.commentMode;
    }

    /**
     * Reuses an already-loaded node when it holds an equal pull request and has not been reused
     * yet; otherwise the new node is used. Set.add returns false for an entry already present, so
     * each loaded node is reused at most once. For example, two new nodes with the same key both
     * yield the loaded node the first time, and the second yields itself.
     */
    protected final void addOrMergeEntry(@NotNull PullRequestNode pullRequest,
                                         @NotNull Set mergedPullRequests,
                                         @NotNull Map loadedPullRequests,
                                         @NotNull List resultList) {
        final Renderable existingPullRequest = (Renderable) loadedPullRequests.get(pullRequest.getKey());
        if (existingPullRequest instanceof PullRequestNode &&
                Objects.equals(((PullRequestNode) existingPullRequest).getPullRequest(), pullRequest.getPullRequest()) &&
                mergedPullRequests.add(existingPullRequest)) {
            resultList.add(existingPullRequest);
        } else {
            resultList.add(pullRequest);
        }
    }

    /**
     * Adds an "Open in Browser" entry only when the pull request's endpoint has a URL.
     */
    private void addPullRequestLink(@NotNull ActionSet actionSet, ReviewLink pullRequest) {
        String pullUrl = pullRequest.getEndpoint().getUrl();
        if (pullUrl != null) {
            actionSet.add(new OpenUrlAction("Open in Browser", pullUrl, "Open Browser", uiContext.getDialogParent()));
        }
    }

    /**
     * Returns a read-only view of the line comments stored for the commit in the source's commit
     * map, or an empty list when there is no source, no map or no entry.
     */
    @NotNull
    private List getLineComments(@NotNull RootedRepository repositoryPathsSource, @NotNull CommitId commitId) {
        PullRequestSource state = getStateIfEnabled(repositoryPathsSource);
        if (state == null) {
            return Collections.emptyList();
        }

        final Map commitMap = state.getCommitMap();
        if (commitMap == null) {
            return Collections.emptyList();
        }

        final List commentList = (List) commitMap.get(commitId);
        return commentList != null ? Collections.unmodifiableList(commentList) : Collections.emptyList();
    }

    /**
     * Collects the commit's review comments from every path that has any, on both diff sides.
     */
    @NotNull
    public final synchronized List getReviewComments(@NotNull RootedRepository repositoryPathsSource, @NotNull CommitId commitId) {
        PullRequestSource state = getStateIfEnabled(repositoryPathsSource);
        if (state == null) {
            return Collections.emptyList();
        }

        PullRequestResults results = state.getResults();
        if (results == null) {
            return Collections.emptyList();
        }

        List items = new ArrayList<>();

        for (RepoPath path : results.getPaths(commitId)) {
            items.addAll(results.getCommentsAt(commitId, path, DiffSide.BOTH));
        }

        return items;
    }

    /**
     * Returns the comment threads at one diff position on one side. An empty list is returned when
     * hosting is off, there are no results or the location has no line info.
     */
    @NotNull
    @Override
    public final synchronized List getSubmenu(@NotNull DiffLocation location, @NotNull DiffSide side) {
        final PullRequestSource state = getStateIfEnabled(location.getRepository());
        if (state == null) {
            return Collections.emptyList();
        }

        final PullRequestResults results = state.getResults();
        if (results == null) {
            return Collections.emptyList();
        }

        LineInfo commitId = location.getLineInfo();
        if (commitId == null) {
            return Collections.emptyList();
        }

        // each thread with its replies, parent first
        List items = new ArrayList<>();
        for (ChildComment root : results.getCommentsAt(commitId.getCommitId(), location.getPath(), side)) {
            items.addAll(PullRequestSource.flattenComments(root));
        }
        return items;
    }

    /**
     * Builds the actions for a commit labelled with one of this provider's pull requests: the
     * optional edit action, a review action when the pull request is readable, and a write action
     * when it is writable. Null means hosting is off or there is no source. An empty list means
     * the label is not this provider's, or no pull request matches the branch.
     */
    @Override
    @Nullable
    public final List getItemActions(@NotNull GraphProvider repositoryPathsSource, @NotNull LogGraphCommit commit) {
        if (getStateIfEnabled(repositoryPathsSource.getRepo()) == null) {
            return null;
        }

        List actions = new ArrayList<>();

        CommitLabel label = commit.getLabel();
        if (label instanceof PullRequestLabel && ((PullRequestLabel) label).getHosting() == this) {
            GitRef ref = ((PullRequestLabel) label).getBranch();

            ReviewLink pullRequest = findPullRequestForBranch(repositoryPathsSource.getRepo(), this, ref);
            if (pullRequest == null) {
                return actions;
            }

            ActionBase editAction = createEditAction(pullRequest, repositoryPathsSource);
            if (editAction != null) {
                actions.add(editAction);
            }

            LinkDirection direction = pullRequest.getDirection();
            if (direction.isReadable()) {
                actions.add(new ReviewLinkAction(pullRequest, repositoryPathsSource, this.uiContext, this.commentMode, this.context, this.createCommentHandler(), DefaultProviderInfo.INSTANCE));
            }

            if (direction.isWritable()) {
                actions.add(new ReviewLinkWriteAction(pullRequest, repositoryPathsSource, this.uiContext, this.commentMode, this.context, this.createCommentHandler(), DefaultProviderInfo.INSTANCE));
            }
        }

        return actions;
    }

    /**
     * Returns the first review thread whose endpoint branch equals the ref. Order follows the
     * set's iteration, so with several matches any one of them may be returned.
     */
    @Nullable
    private static ReviewLink findPullRequestForBranch(@NotNull RootedRepository repositoryPathsSource, @NotNull AbstractPullRequestHosting provider, @NotNull GitRef ref) {
        PullRequestSource state = provider.getState(repositoryPathsSource);
        if (state == null) {
            return null;
        }

        Set reviewThreads = state.getReviewThreads();
        if (reviewThreads == null) {
            return null;
        }

        for (ReviewLink remoteBranchInfo : (Set<ReviewLink>) reviewThreads) {
            if (BranchNumberParser.getBranch(remoteBranchInfo.getEndpoint()).equals(ref)) {
                return remoteBranchInfo;
            }
        }

        return null;
    }

    /**
     * Fills the branch-tree menu for a single selected entry; selections of any other size get
     * nothing. A ReviewComment gets fetch, browser link and write actions, according to what its
     * pull request allows. A PullRequestNode gets fetch only when it is outdated, then the link
     * and the edit and review actions. It always gets the action that drops local commits.
     */
    @Override
    public final void populateMenu(@NotNull GraphProvider repositoryPathsSource,
                                          @NotNull List path,
                                          @NotNull ActionSet branchType,
                                          @NotNull ActionContext actionContext) {
        if (!isEnabled(repositoryPathsSource.getRepo())) {
            return;
        }

        if (path.size() != 1) {
            return;
        }

        final Object entry = path.get(0);

        if (entry instanceof ReviewComment) {
            ReviewComment comment = ((ReviewComment) entry);
            ReviewLink pullRequest = comment.getLink();
            if (!isCommentable(pullRequest)) {
                return;
            }

            if (pullRequest.getDirection().isReadable() && FetchRemoteOperation.canFetch(pullRequest)) {
                branchType.add(new FetchAction(pullRequest, repositoryPathsSource, this.uiContext, this.commentMode, this.providerInfo));
            }

            addPullRequestLink(branchType, pullRequest);

            if (pullRequest.getDirection().isWritable()) {
                branchType.addSeparator();
                branchType.add(new ReviewLinkWriteAction(pullRequest, repositoryPathsSource, this.uiContext, this.commentMode, this.context, this.createCommentHandler(), this.providerInfo));
            }

        } else if (entry instanceof PullRequestNode) {
            PullRequestNode pullRequestNode = (PullRequestNode) entry;
            ReviewComment comment = pullRequestNode.getLink();
            // The declared type is already ReviewComment, so this check fails only for a node with
            // no link, which then gets just the drop action.
            if (comment instanceof ReviewComment) {
                ReviewLink pullRequest = comment.getLink();
                if (pullRequestNode.isOutdated() && FetchRemoteOperation.canFetch(pullRequest)) {
                    branchType.add(new FetchAction(pullRequest, repositoryPathsSource, this.uiContext, this.commentMode, this.providerInfo));
                }

                addPullRequestLink(branchType, pullRequest);

                branchType.addSeparator();

                if (isCommentable(pullRequest) && pullRequest.getDirection().isReadable()) {
                    ActionBase editAction = createEditAction(pullRequest, repositoryPathsSource);
                    if (editAction != null) {
                        branchType.add(editAction);
                        branchType.addSeparator();
                    }
                    branchType.add(new ReviewLinkAction(pullRequest, repositoryPathsSource, this.uiContext, this.commentMode, this.context, this.createCommentHandler(), DefaultProviderInfo.INSTANCE));
                }
            }
            branchType.add(new DropLocalCommitsAction(pullRequestNode, repositoryPathsSource, this.uiContext, this.providerInfo));
        }
    }

    /**
     * Builds a web URL for a commit from the source's configured remotes; null when there is no
     * source or no remote.
     */
    @Override
    @Nullable
    public final String getCommitUrl(@NotNull RootedRepository repositoryPathsSource, @NotNull CommitId commitId) {
        PullRequestSource state = getStateIfEnabled(repositoryPathsSource);
        if (state == null) {
            return null;
        }

        // the first remote, unless a later one is preferred
        RemoteUri commitUrl = null;
        for (HostedRemoteConfig repositoryConfig : (List<HostedRemoteConfig>) state.getConfig().getRemotes()) {
            // A later preferred remote overwrites an earlier one. For remotes A, B (preferred) and
            // C (preferred), A is used first, then replaced by B, then by C, so C's URL is
            // returned.
            if (commitUrl == null || repositoryConfig.isPreferred()) {
                commitUrl = this.buildCommitUrl(repositoryConfig, commitId);
            }
        }

        return commitUrl != null ? commitUrl.toString() : null;
    }

    /**
     * Deletes the given comments on the host, grouped by the remote repository they belong to. The
     * comments run as one background task named "Delete Comment". Every element must be a
     * BaseComment because it is cast without a check.
     */
    @Override
    public final void deleteComments(
            @NotNull RootedRepository repositoryPathsSource,
            @NotNull List comments
    ) {
        PullRequestSource state = getStateIfEnabled(repositoryPathsSource);
        if (state == null) {
            return;
        }

        // comments grouped by the remote repository they belong to
        final CommentGraph commentsByRepo = CommentGraph.create();

        for (Object comment1 : comments) {
            BaseComment comment = (BaseComment) comment1;
            CommentData commentData = comment.getSource();
            commentsByRepo.put(commentData.getRemoteRepo(), commentData);
        }

        CommentOperations commentHandler = createCommentHandler();
        uiContext.getFileTree().run(
                new ApiCallbackWrapper(
                        state.getConnection(),
                        commentsByRepo.keySet(),
                        commentMode,
                        uiContext.getDialogParent(),
                        (repoHandle, remoteRepo, environmentFactory, monitor, workspace, channel, requestedConfirmation, requestedRefresh, dialogParent) -> {
                            // Called once for each remote repository. Each of its comments is
                            // deleted in turn by running the handler's action directly, with no
                            // progress display of its own.
                            for (CommentData data : (Set<CommentData>) commentsByRepo.get(remoteRepo)) {
                                commentHandler.createSimpleAction(
                                        data,
                                        repoHandle,
                                        remoteRepo,
                                        commentMode,
                                        uiContext.getDialogParent()
                                ).run(repoHandle, remoteRepo, environmentFactory, monitor, workspace, channel, ProgressDisplay.NONE, ProgressMonitor.NONE, dialogParent);
                            }
                        }
                ),
                new TaskName("Delete Comment"));
    }

    /**
     * Rebuilds pull request placement in the branch tree. Writable pull requests are hung under
     * the branch entry of their repository; readable ones become entries that are either matched
     * to existing PullRequestNode items by id or appended to remoteToLocal. Per-branch children
     * accumulate in remoteFile.
     */
    private void updateEntries(@Nullable BranchSnapshot key,
                               @Nullable Set handler,
                               @Nullable RepositoryConfig reportContext,
                               @NotNull List branchToRemote,
                               @NotNull List remoteToLocal,
                               Map remoteFile) {

        Map branchItems = new HashMap<>();
        List branchEntries = key != null ? key.getBranches() : Collections.emptyList();
        for (GitBranchNode branchEntry : (List<GitBranchNode>) branchEntries) {
            branchItems.put(branchEntry.getRef(), branchEntry);
            // Every branch node loses its children first, so with no threads or no configuration
            // the tree ends up with no pull request children at all.
            branchEntry.setChildren(Collections.emptyList());
        }

        Set pullRequests = handler;
        // Returning here keeps the cleared children and leaves remoteToLocal and remoteFile as
        // they were passed in.
        if (pullRequests == null || reportContext == null) {
            return;
        }

        final CommentGraph commentGraph = CommentGraph.create();
        final Set pullRequestsWithComments = new HashSet<>();

        // build pull request graph
        for (ReviewLink pullRequest : (Set<ReviewLink>) pullRequests) {
            ProviderAnchor endpoint = pullRequest.getEndpoint();
            LinkDirection direction = pullRequest.getDirection();

            // One pull request may be both readable and writable, and then it takes both paths.
            if (direction.isReadable()) {
                pullRequestsWithComments.add(pullRequest);
            }

            if (direction.isWritable()) {
                GitBranchNode entry = findBranchEntry(endpoint.getRepository(), branchItems, reportContext);
                if (entry != null) {
                    commentGraph.put(entry, pullRequest);
                }
            }
        }

        // create nodes matching pull request structure
        for (GitBranchNode branchNode : (Set<GitBranchNode>) commentGraph.keySet()) {
            List text = new ArrayList<>();

            // Children already recorded for the node are kept, and the newly resolved entries are
            // appended after them.
            final List list = (List) remoteFile.get(branchNode);
            if (list != null) {
                text.addAll(list);
            }

            text.addAll(resolveBranchEntries(commentGraph.get(branchNode), repository));
            remoteFile.put(branchNode, text);
        }

        // categorize comments
        final Map mapPullRequestEntries = new HashMap<>();
        for (Object resultEntry : branchToRemote) {
            if (resultEntry instanceof PullRequestNode) {
                PullRequestNode entry = (PullRequestNode) resultEntry;
                // Links are cleared before matching, so a node whose pull request no longer has a
                // thread ends with a null link.
                entry.setLink(null);

                String id = BranchNumberParser.getId(entry.getPullRequest());

                if (id != null) {
                    mapPullRequestEntries.put(id, entry);
                }
            }
        }

        // add existing entries
        List entries = resolveBranchEntries(pullRequestsWithComments, repository);

        for (ReviewComment entry : (List<ReviewComment>) entries) {
            String pid = BranchNumberParser.getId(entry.getLink().getEndpoint().getRemoteInfo());
            PullRequestNode cachedEntry = (PullRequestNode) mapPullRequestEntries.get(pid);

            // A matching existing node takes the entry as its link; an entry without a match is
            // added to the list that becomes commentsNode's children.
            if (cachedEntry != null) {
                cachedEntry.setLink(entry);
            } else {
                remoteToLocal.add(entry);
            }
        }
    }

    /**
     * Opens the edit dialog for an existing comment against its single remote repository. No pull
     * request is passed, so the outdated check in showCommentDialog is skipped. On submit, the
     * handler's createUnsupportedAction builds the operation.
     */
    void editComment(CommentData comment, GraphProvider localDialogContext) {
        DialogParent repository = uiContext.getDialogParent();
        RemoteRepo file = comment.getRemoteRepo();

        showCommentDialog(
                () -> ReplyDraft.createEditor(
                        Collections.singletonList(file),
                        providerName,
                        getCommandContext().getCommandRunner().getEditorSettings().getTextSettings(),
                        repository
                ),
                comment,
                null,
                localDialogContext,
                "Edit Comment",
                (file1, editCommentProc, branchType, realm) -> createCommentHandler().createUnsupportedAction(
                        comment,
                        editCommentProc,
                        branchType,
                        file1,
                        commentMode,
                        repository
                ),
                repository
        );
    }

    /**
     * Opens the reply dialog for a comment. The draft is created as a replier, so
     * showCommentDialog starts it with empty text unless a cached draft for the same comment id
     * exists. On submit, the handler's createCommentAction builds the operation.
     */
    void replyToComment(CommentData comment, GraphProvider localDialogContext) {
        DialogParent repository = uiContext.getDialogParent();
        RemoteRepo file = comment.getRemoteRepo();

        showCommentDialog(() -> ReplyDraft.createReplier(
                Collections.singletonList(file),
                getCommandContext().getCommandRunner().getEditorSettings().getTextSettings(),
                repository
                ),
                comment,
                null,
                localDialogContext,
                "Reply Comment",
                (file1, editCommentProc, branchType, realm) -> createCommentHandler().createCommentAction(
                        comment,
                        editCommentProc,
                        localDialogContext,
                        file1,
                        commentMode,
                        repository
                ),
                repository
        );
    }

    @NotNull
    @Override
    public final ProviderView getHandler(@NotNull RootedRepository repositoryPathsSource) {
        // This object serves as the view for every repository.
        return this;
    }

    /**
     * Finds the one local branch whose configured upstream is the given remote ref; null when none
     * or more than one exist. For example, if "main" and "topic" both track origin/x, the result
     * is null. The ref must be a remote branch, as the assertion requires.
     */
    @Nullable
    private static GitBranchNode findBranchEntryForRemote(@NotNull GitRef remoteName, @NotNull Map branchEntries, @NotNull RepositoryConfig repositoryConfig) {
        Assertions.assertTrue(remoteName.isRemoteBranch(false));

        GitBranchNode candidate = null;
        for (GitRef branchName : (Set<GitRef>) branchEntries.keySet()) {
            if (!branchName.isLocalBranch()) {
                continue;
            }

            RefInfo resolution = repositoryConfig.findEntry(branchName);
            if (resolution != null && Objects.equals(remoteName, resolution.getUpstream())) {
                if (candidate != null) {
                    return null;
                }

                candidate = (GitBranchNode) branchEntries.get(branchName);
            }
        }

        return candidate;
    }

    /**
     * Opens the edit dialog when the item is a BaseComment that the hook allows editing and that
     * the user wrote; returns false in every other case.
     */
    private boolean tryAddComment(@NotNull RootedRepository repositoryPathsSource, Object item) {
        if ((item instanceof BaseComment) && canEditComment(((BaseComment) item).getSource()) && ((BaseComment) item).isAuthorSelf()) {
            PullRequestSource state = getStateIfEnabled(repositoryPathsSource);
            if (state == null) {
                return false;
            }

            editComment(((BaseComment) item).getSource(), state.getConnection());
            return true;
        }

        return false;
    }

    /**
     * Recomputes the pull request children of commentsNode and of every branch node from the
     * source's review threads. A null source or a null snapshot leaves all of them empty.
     */
    private void refreshEntries(@Nullable BranchSnapshot key,
                                @Nullable PullRequestSource state) {
        Set reviewThreads;
        RepositoryConfig repositoryConfig;
        if (state != null) {
            reviewThreads = state.getReviewThreads();
            repositoryConfig = state.getUserInfo();
        } else {
            reviewThreads = null;
            repositoryConfig = null;
        }

        // collect entries
        List branchEntries = key != null ? key.getBranches() : Collections.emptyList();
        List remoteEntries = key != null ? key.getEntries() : Collections.emptyList();

        // - add entries to resolved categories
        List resultsList = new ArrayList();
        Map remoteItems = new HashMap<>();
        updateEntries(key, reviewThreads, repositoryConfig, remoteEntries, resultsList, remoteItems);

        // The group's children are replaced even when empty, so stale pull request entries
        // disappear.
        commentsNode.setChildren(resultsList);

        for (GitBranchNode node : (List<GitBranchNode>) branchEntries) {
            List entries = (List) remoteItems.get(node);
            node.setChildren(entries != null ? entries : Collections.emptyList());
        }
    }

    // indentation in pixels, growing with the depth of the reply chain
    private static int getIndent(BaseComment comment) {
        BaseComment parent = comment.getParent();
        if (parent == null) {
            return 0;
        }
        // Each ancestor adds 20 pixels, so a reply to a reply is indented by 40.
        return 20 + getIndent(parent);
    }
}
