/*
 * Declares the hooks through which a provider contributes to the views of a repository.
 * Single-line default methods map the inherited PullRequestCallbacks and RefDecorator calls onto
 * the provider's own abstract methods. addItems is the only default method with a loop: it pairs
 * every repository with every selected item and keeps the BranchTreeGroup items that yield a panel
 * URL. Each kept item becomes an OpenUrlAction that is registered in both the result sink and the
 * action set.
 */
package norterex;

import java.util.List;
import java.util.Set;

import com.miratra.q.gui.theme.Theme;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a hosting or review provider adds to the views of a repository: review comments, their
 * actions and painting, the provider's menu entries and links to commits.
 */
public interface ProviderView extends PullRequestCallbacks, RefDecorator {

    // As the branch tree's decorator a provider adds its pull request entries: the decorator's
    // calls are the provider's own methods under the names the branch tree uses.

    @Override
    default boolean supports(RootedRepository repository) {
        // Support is derived, not declared: a repository is supported exactly when getHandler
        // finds a handler for it, so any change to getHandler changes this answer as well.
        return getHandler(repository) != null;
    }

    @NotNull
    @Override
    default List contributeItems(@NotNull RootedRepository repository, @NotNull Set tracked, @NotNull RefDatabase refDatabase, @NotNull Set heads) {
        // The list collectItems builds is returned as it is, with no filtering on the way.
        return collectItems(repository, tracked, refDatabase, heads);
    }

    @Override
    default void contributeItems(@NotNull RootedRepository repository, @NotNull List children, @NotNull RefGroupMap groups) {
        // The overload taking a List fills children and groups in place through populate, while
        // the overload taking Sets returns a new list.
        populate(repository, children, groups);
    }

    // The pull request hooks are the provider's own methods under the names the pull request
    // actions use.

    @Override
    default String describe(@NotNull RootedRepository repository) {
        // The text that describes the pull request feature is the provider's item name, so
        // changing getItemName also changes what these actions show.
        return getItemName(repository);
    }

    @Override
    default boolean isAvailable(@NotNull RootedRepository repository) {
        // Availability is whatever isDefault answers for the repository; no other check is made.
        return isDefault(repository);
    }

    @Override
    default boolean canCreate(@NotNull RootedRepository repository, @NotNull GitRef sourceRef, @Nullable GitRef targetRef) {
        // A null targetRef is passed straight on, so filter must accept a null second ref.
        return filter(repository, sourceRef, targetRef);
    }

    @Override
    default boolean canCreateFor(@NotNull GraphProvider target, @NotNull GitRef sourceRef, @Nullable GitRef targetRef) {
        // Same bridge as canCreate but keyed by a GraphProvider; filterItem must also accept a
        // null second ref.
        return filterItem(target, sourceRef, targetRef);
    }

    @Override
    default void createPullRequest(@NotNull GraphProvider target, @NotNull List merges, @NotNull ActionSet dialogs, @NotNull ActionContext accountProvider) {
        // Creating a pull request here means filling the menu through populateMenu with the given
        // merges, action set and context.
        populateMenu(target, merges, dialogs, accountProvider);
    }

    @Override
    @Nullable
    default List findPullRequests(@NotNull GraphProvider repository, @NotNull LogGraphCommit commit) {
        // A null result from getItemActions reaches the caller unchanged, so callers must handle
        // null as well as an empty list.
        return getItemActions(repository, commit);
    }

    /**
     * A null handler means the provider has nothing for this repository, which makes supports
     * return false.
     */
    @Nullable
    ProviderView getHandler(@NotNull RootedRepository repository);

    boolean acceptModel(@NotNull FileRevision model, boolean focused);

    boolean acceptEvent(@NotNull DiffContext context, @NotNull LocalGitRepository event, boolean silent, boolean ignoreChange);

    void dispatchEvent(@NotNull DiffContext context, @NotNull CommitGraph receiver);

    @Nullable
    ActionItem createProvider(@NotNull RootedRepository repository, @NotNull Renderable renderable);

    @Nullable
    PullRequestsUrl createPanel(@NotNull RootedRepository repository, @NotNull BranchTreeGroup branch);

    @NotNull
    List collectItems(@NotNull RootedRepository repository, @NotNull Set differences, @NotNull RefDatabase refs, @NotNull Set names);

    void populate(@NotNull RootedRepository repository, @NotNull List commitMessages, @NotNull RefGroupMap groups);

    void dispatchAction(@NotNull BranchSnapshot event);

    String getItemName(@NotNull RootedRepository repository);

    boolean supports(@NotNull RootedRepository repository, @NotNull DiffSide side);

    @NotNull
    List getMenuItems(@NotNull RootedRepository repository);

    @NotNull
    List getActions(@NotNull RootedRepository repository, @NotNull CommitId commitId);

    void apply(@NotNull RootedRepository repository, @NotNull CommitId commitId, @NotNull Renderer renderer);

    @Nullable
    String getTooltip(@NotNull RootedRepository repository, @NotNull CommentItem item);

    boolean canApply(@NotNull RootedRepository repository, @NotNull CommitId commitId);

    boolean isRemovable(@NotNull RootedRepository repository, @NotNull CommitId commitId);

    boolean accepts(@NotNull RootedRepository repository, @NotNull CommentItem item);

    boolean isSelectable(@NotNull RootedRepository repository, @NotNull CommentItem item);

    boolean isVisible(@NotNull RootedRepository repository, @NotNull CommentItem item);

    @NotNull
    List getNodeActions(@NotNull RootedRepository repository, @NotNull LogGraphCommit commit);

    boolean canHandle(@NotNull RootedRepository repository, @NotNull List operations);

    void addListener(@NotNull ObjectChangeListener listener);

    @NotNull
    List getSubmenu(@NotNull DiffLocation location, @NotNull DiffSide side);

    boolean paintCell(@NotNull RootedRepository repository, int id, int lines, DiffLine line, GC gc, Theme theme);

    boolean paintItem(@NotNull GraphProvider provider, @NotNull DiffLine line);

    boolean handleClick(@NotNull RootedRepository repository, @NotNull DiffLine line, @NotNull Renderer renderer);

    boolean handleKey(@NotNull GraphProvider provider, @NotNull DiffLine line, @NotNull ActionMenuBuilder menu);

    boolean handleEdit(@NotNull GraphProvider provider, @NotNull Object edit, int version, @NotNull ActionMenuBuilder menu, boolean flag);

    boolean isDefault(@NotNull RootedRepository repository);

    boolean filter(@NotNull RootedRepository repository, @NotNull GitRef ref, @Nullable GitRef other);

    boolean filterItem(@NotNull GraphProvider provider, @NotNull GitRef ref, @Nullable GitRef other);

    void populateMenu(@NotNull GraphProvider provider, @NotNull List items, @NotNull ActionSet set, @NotNull ActionContext context);

    /**
     * The provider's actions for a commit, null if it has none.
     */
    @Nullable
    List getItemActions(@NotNull GraphProvider provider, @NotNull LogGraphCommit commit);

    String getCommitUrl(@NotNull RootedRepository repository, @NotNull CommitId commitId);

    boolean matches(@NotNull RootedRepository repository, @NotNull String text);

    /**
     * The review comments of the repository.
     */
    @NotNull
    List getItemsFor(@NotNull RootedRepository repository);

    void reply(@NotNull RootedRepository repository, @NotNull CommentItem item);

    void resolve(@NotNull RootedRepository repository, @NotNull CommentItem item);

    /**
     * Whether the comment can be marked resolved; review comments have no resolved state by default.
     */
    default boolean canResolve(@NotNull RootedRepository repository, @NotNull CommentItem item) {
        return false;
    }

    void deleteComments(@NotNull RootedRepository repository, @NotNull List items);

    /**
     * Adds to a popup menu about the selected items of the repositories the entries that open the
     * provider's pages linked to the selected branches, and registers them with the action map.
     */
    default void addItems(@NotNull Set<RepoRoot> repositories, @NotNull List items, @NotNull ActionSet actionSet,
                          @NotNull ResultSink actionMap) {
        // Work grows as repositories times items: two repositories and three branch groups can
        // yield up to six actions.
        for (RepoRoot repository : repositories) {
            for (Object item : items) {
                // Only branch tree groups can link to a provider page; any other selected item is
                // passed over.
                if (!(item instanceof BranchTreeGroup)) {
                    continue;
                }
                final PullRequestsUrl url = createPanel(repository, (BranchTreeGroup) item);
                // A null URL means the provider has no page for this branch in this repository, so
                // no action is added.
                if (url == null) {
                    continue;
                }
                // The URL's name is given as both the first and the third constructor argument,
                // its URI as the second, and null as the last.
                final ActionBase action = new OpenUrlAction(url.getName(), url.getUri(), url.getName(), null);
                // The action goes into both the sink and the set; if the same branch group appears
                // twice in items, two separate actions are added.
                actionMap.add(action);
                actionSet.add(action);
            }
        }
    }
}
