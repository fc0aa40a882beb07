package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Represents a source of pull-request information. */
public abstract class PullRequestSource  extends BasePullRequestModel {

  private static final JdkLogger log = LoggerFactory.getLogger("norterex.hosting");

  private final HostedRepositories repo;
  private final GraphProvider connection;
  private final RenderOptions settings;
  private AbstractPullRequestHosting context;
  private Map pullRequestRefs = Collections.emptyMap();
  private Set reviewThreads = new HashSet();
  private boolean showDrafts;
  private RepositoryConfig userInfo;
  private Set selectedCommits = new HashSet();
  private Map commitMap;
  private PullRequestResults results;
  private boolean includeMerged;
  private boolean showClosed;
  private boolean dirty;
  @Nullable
  private String filter;

  /** Implemented by the sub-class. */
  protected abstract Map fetchRefs(@NotNull Collection selectedCommits, Map commitMap, @NotNull RenderOptions settings);

  /** Implemented by the sub-class. */
  protected abstract PullRequestResults fetchResults(@NotNull Collection selectedCommits, Map commitMap, @NotNull RootedRepository repository, @NotNull ExtendedClientEnvironmentFactory envFactory, @NotNull RenderOptions settings)
          throws OperationFailedException;

  /**
   * Builds the pull requests.
   *
   * @param refDatabase the ref database
   * @param handle the repository handle
   */
  @NotNull
  public static Map buildPullRequests(@NotNull RefDatabase refDatabase, @NotNull LocalGitRepository handle) {
    if (refDatabase == null) {
      reportNull(0);
    }
    if (handle == null) {
      reportNull(1);
    }
    HashMap map = new HashMap();
    List sortedRefs = RefLister.listRefs("pulls", refDatabase);
    for (GitRef refName: (List<GitRef>) sortedRefs) {
      String branchName = BranchNumberParser.parseBranchName(refName);
      Long number = BranchNumberParser.parseNumber(refName);
      if (branchName == null || number == null) {
        log.debug("Invalid pull-request ref '" + refName.getName() + "'.");
        continue;
      }
      CommitId commitId = handle.resolveRevision(refName);
      GitCommitInfo commit = handle.getCommit(commitId);
      List parents = commit.getParents();
      if (parents.size() != 2) {
        log.debug("Invalid pull-request commit '" + commitId + "'.");
      } else {
        // The second parent is taken as the pull request's head; the first is the target side.
        BranchNumberParser pullRequest = new BranchNumberParser(branchName, number, commitId, refName, commit, (CommitId) parents.get(1));
        // A later ref resolving to the same commit replaces the earlier entry.
        map.put(commitId, pullRequest);
      }
    }
    if (map == null) {
      reportNull(2);
    }
    return map;
  }

  /**
   * Finds the review thread.
   *
   * @param commit the commit
   * @param source the pull-request model
   */
  @Nullable
  public static ReviewLink findReviewThreadFor(@NotNull CommitId commit, @Nullable PullRequestSource source) {
    if (commit == null) {
      reportNull(3);
    }
    if (source == null) {
      return null;
    }
    return source.findReviewThread(commit);
  }

  /**
   * Finds the reference in the source.
   *
   * @param thread the thread
   * @param source the source
   */
  @Nullable
  public static BranchNumberParser findRefIn(ReviewLink thread, @Nullable PullRequestSource source) {
    if (source != null) {
      return source.findRef(thread);
    }
    return null;
  }

  /**
   * Instantiates the instance for the given repository, connection and render settings.
   *
   * @param repo the repository
   * @param connection the connection
   * @param settings the render settings
   */
  protected PullRequestSource(@NotNull HostedRepositories repo, @NotNull GraphProvider connection, @NotNull RenderOptions settings) {
    super();
    if (repo == null) {
      reportNull(4);
    }
    if (connection == null) {
      reportNull(5);
    }
    if (settings == null) {
      reportNull(6);
    }
    this.repo = repo;
    this.connection = connection;
    this.settings = settings;
  }

  /**
   * Copies the state from another instance.
   *
   * @param other the other instance
   */
  protected synchronized void copyFrom(PullRequestSource other) {
    // Locks this and then other; two sources copying from each other at once could deadlock.
    synchronized (other) {
      // Collections are shared with other, not copied; pullRequestRefs, dirty and context are left
      // as they are.
      reviewThreads = other.reviewThreads;
      showDrafts = other.showDrafts;
      userInfo = other.userInfo;
      commitMap = other.commitMap;
      results = other.results;
      includeMerged = other.includeMerged;
      showClosed = other.showClosed;
      selectedCommits = other.selectedCommits;
      filter = other.filter;
    }
  }

  @NotNull
  public final HostedRepositories getRepo() {
    HostedRepositories tmp = repo;
    if (tmp == null) {
      reportNull(7);
    }
    return tmp;
  }

  @NotNull
  public final GraphProvider getConnection() {
    GraphProvider tmp = connection;
    if (tmp == null) {
      reportNull(8);
    }
    return tmp;
  }

  @NotNull
  public final synchronized Map getPullRequestRefs() {
    Map m = Collections.unmodifiableMap(pullRequestRefs);
    if (m == null) {
      reportNull(10);
    }
    return m;
  }

  @Nullable
  public final synchronized Set getReviewThreads() {
    return reviewThreads;
  }

  @Nullable
  public final synchronized Set getSelectedCommits() {
    return selectedCommits;
  }

  @Nullable
  protected final synchronized Map getCommitMap() {
    return commitMap;
  }

  protected final synchronized PullRequestResults getResults() {
    return results;
  }

  /** @param filter the filter string */
  public final void setFilter(@Nullable String filter) {
    synchronized (this) {
      if (Objects.equals(this.filter, filter)) {
        return;
      }
      this.filter = filter;
    }
    notifyContext();
  }

  /**
   * Loads the pull requests from the refs database and the repository.
   *
   * @param refDatabase       the ref database
   * @param repository the repository handle
   */
  public final synchronized void loadPullRequests(@NotNull RefDatabase refDatabase, @NotNull LocalGitRepository repository) {
    if (refDatabase == null) {
      reportNull(11);
    }
    if (repository == null) {
      reportNull(12);
    }
    // Replaces the refs without notifying the context.
    pullRequestRefs = buildPullRequests(refDatabase, repository);
  }

  /**
   * Sets the review threads and whether drafts are shown.
   *
   * @param reviewThreads          the review threads
   * @param registerDrafts whether drafts are shown
   * @param envFactory      the client environment factory
   */
  public final void setSelection(@NotNull Set reviewThreads, boolean registerDrafts, @NotNull ClientEnvironmentFactory envFactory) {
    if (reviewThreads == null) {
      reportNull(13);
    }
    if (envFactory == null) {
      reportNull(14);
    }
    // User info is reloaded even when the selection turns out unchanged, and is written outside
    // the lock.
    try (RepositoryClientEnvironment environment = envFactory.createClientEnvironment(connection.getRepository())) {
      userInfo = RepositoryConfig.loadFromRepository(environment.getRepositoryHandle(), environment.getConnection());
    }
    synchronized (this) {
      // The first read is a change even when it finds no thread (e.g. a repository without pull
      // requests yet), so the source counts as read.
      if (dirty && Objects.equals(reviewThreads, this.reviewThreads) && registerDrafts == showDrafts) {
        return;
      }
      // A defensive copy, so later changes by the caller do not reach this state.
      this.reviewThreads = new HashSet(reviewThreads);
      showDrafts = registerDrafts;
      // Marks the source dirty; nothing shown here clears the flag.
      dirty = true;
    }
    notifyContext();
  }

  /**
   * Loads the pull requests for the selected commits.
   *
   * @param selectedCommits the selected commits
   * @param commitMap the commits for the pull requests
   * @param showMerged whether merged pull requests are included
   * @param showDirty whether closed pull requests are shown
   * @param envFactory the client environment factory
   */
  public final void load(@NotNull Collection selectedCommits, Map commitMap, boolean showMerged, boolean showDirty, @NotNull ExtendedClientEnvironmentFactory envFactory) throws OperationFailedException {
    if (selectedCommits == null) {
      reportNull(15);
    }
    if (envFactory == null) {
      reportNull(16);
    }
    // Both fetches run outside the lock and before the change test, so they run even when nothing
    // changed.
    Map map = fetchRefs(selectedCommits, commitMap, settings);
    PullRequestResults results = fetchResults(selectedCommits, commitMap, connection.getRepository(), envFactory, settings);
    synchronized (this) {
      Set<? extends CommitId> commits = new HashSet<>(selectedCommits);
      // commitMap is not part of the change test; a new map with the same selection and flags is
      // dropped.
      if (Objects.equals(commits, this.selectedCommits) && showDirty == this.showClosed && showMerged == this.includeMerged) {
        return;
      }
      this.selectedCommits = commits;
      this.commitMap = map;
      includeMerged = showMerged;
      this.results = results;
      showClosed = showDirty;
    }
    notifyContext();
  }

  /** @return whether dirty. */
  public final synchronized boolean isDirty() {
    return dirty;
  }

  /** @return the filter string. */
  public final synchronized String getFilter() {
    return this.filter;
  }

  /** @return the whether show merged. */
  public final synchronized boolean isIncludeMerged() {
    return this.includeMerged;
  }

  public final synchronized boolean isShowClosed() {
    return this.showClosed;
  }

  /** @return whether show drafts.*/
  public final synchronized boolean isShowDrafts() {
    return this.showDrafts;
  }

  @Nullable
  synchronized RepositoryConfig getUserInfo() {
    return this.userInfo;
  }

  @Nullable
  final RepositoryConfig getConfig() {
    return getUserInfo();
  }

  @NotNull
  final Map getThreadMap() {
    return getPullRequestRefs();
  }

  final Set getCommentEntries() {
    return getReviewThreads();
  }

  /**
   * Takes over the state of the source this one replaces.
   */
  final void takeOver(@NotNull PullRequestSource previous) {
    copyFrom(previous);
  }

  final void setOwner(@NotNull AbstractPullRequestHosting ui) {
    setContext(ui);
  }

  /**
   * Sets the pull requests UI that is notified about state changes.
   *
   * @param ui the pull requests UI
   */
  synchronized void setContext(@NotNull AbstractPullRequestHosting ui) {
    if (ui == null) {
      reportNull(17);
    }
    // The context may be set only once.
    Assertions.check(context == null);
    context = ui;
  }

  @Nullable
  protected final synchronized ReviewLink findReviewThread(CommitId commit) {
    Set outgoingEdges = getReviewThreads();
    if (outgoingEdges == null) {
      return null;
    }
    BranchNumberParser refName = (BranchNumberParser)pullRequestRefs.get(commit);
    if (refName == null) {
      return null;
    }
    for (ReviewLink edge: (Set<ReviewLink>) outgoingEdges) {
      // Returns the first thread whose endpoint branch matches the pull request of the commit; set
      // order decides between several matches.
      if (BranchNumberParser.isSameBranch(BranchNumberParser.getBranch(edge.getEndpoint()), refName.getBranchName())) {
        return edge;
      }
    }
    return null;
  }

  @Nullable
  protected final synchronized BranchNumberParser findRef(ReviewLink edge) {
    // Without review threads no ref is searched, even though the refs alone would allow it.
    if (getReviewThreads() == null) {
      return null;
    }
    for (BranchNumberParser pullRequest: (Collection<BranchNumberParser>) pullRequestRefs.values()) {
      if (BranchNumberParser.isSameBranch(BranchNumberParser.getBranch(edge.getEndpoint()), pullRequest.getBranchName())) {
        return pullRequest;
      }
    }
    return null;
  }

  /**
   * Reads the context under the lock but calls it outside, so listeners may call back into this
   * source.
   */
  private void notifyContext() {
    AbstractPullRequestHosting tmp = null;
    synchronized (this) {
      tmp = context;
    }
    if (tmp != null) {
      tmp.onStateChanged(this);
    }
  }

  /**
   * Depth-first list of the comment and its replies, parent first; replies that are not
   * ChildComment are skipped with their subtrees.
   */
  static List flattenComments(ChildComment comment) {
    List children = comment.getChildren();
    if (children.isEmpty()) {
      return Collections.singletonList(comment);
    } else {
      List list = new ArrayList();
      list.add(comment);
      Iterator it = children.iterator();
      while (it.hasNext()) {
        BaseComment child = (BaseComment)it.next();
        if (child instanceof ChildComment) {
          list.addAll(flattenComments((ChildComment)child));
        }
      }
      return list;
    }
  }

  /**
   * Codes 2 and 7 to 10 are null returns (IllegalStateException); others name the null argument
   * position (IllegalArgumentException).
   */
  private static void reportNull(int n) {
    String str;
    switch (n) {
      case 2:
      case 7:
      case 8:
      case 9:
      case 10:
        str = "@NotNull method must not return null";
        break;
      default:
        str = "Argument %s for @NotNull parameter must not be null";
        break;
    }
    Object[] formatArgs = new Object[n != 2 && n != 7 && n != 8 && n != 9 && n != 10 ? 1 : 0];
    switch (n) {
      default:
        formatArgs[0] = "0";
        break;
      case 1:
      case 5:
      case 12:
        formatArgs[0] = "1";
        break;
      case 6:
      case 14:
        formatArgs[0] = "2";
        break;
      case 16:
        formatArgs[0] = "4";
        break;
      case 2:
      case 7:
      case 8:
      case 9:
      case 10:
        break;
    }
    String str2 = String.format(str, formatArgs);
    RuntimeException runtimeException;
    switch (n) {
      default:
        runtimeException = new IllegalArgumentException(str2);
        break;
      case 2:
      case 7:
      case 8:
      case 9:
      case 10:
        runtimeException = new IllegalStateException(str2);
    }
    throw runtimeException;
  }
}
