/*
 * Finds refs and commits from a quick-search query and hands the chosen one to a subclass. execute
 * opens a FindObjectAction dialog that reuses this action's match history. The helper methods
 * append results to a shared item list. collectMatches adds refs matched by substring or pattern,
 * grouped as branches, then tags, then other refs. addCommitsSortedByDate adds commits resolved
 * from an abbreviated ID, and how many it accepts depends on how many items the list already
 * holds. Subclasses supply the default repository item and decide how a branch or ref is opened,
 * and checkOutWorkTree is the checkout path they share.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * Base action to find refs and commits.
 */
public abstract class FindObjectBase extends ActionBase {

  /**
   * Builds the branch-panel variant. The same RepoView is passed both as host and as the view that
   * parents its dialogs.
   */
  public static ActionBase create(BranchPanelModel selectionContext,
                                  LogWindowOpener refOpener,
                                  StatusActions actions,
                                  RepoView view) {
    return new WorkTreeFindObjectAction(actions, view, selectionContext, view, refOpener);
  }

  /**
   * Builds the Graph variant, again passing the RepoView twice: once as host and once as the view.
   */
  public static ActionBase create(LogWindowSelectionModel graphPanel,
                                  CommitReveal reveal,
                                  GraphController graphFrame,
                                  StatusActions actions,
                                  RepoView view) {
    return new GraphFindObjectAction(actions, view, view, graphPanel, reveal, graphFrame);
  }

  private static final JdkLogger log = LoggerFactory.getLogger("findObject");

  /**
   * Kept for the life of the action and handed to every dialog, so earlier queries remain
   * available across openings.
   */
  private final MatchCallback history = new MatchCallback();

  final StatusActions repository;
  /**
   * Supplies the dialog parent, status, file tree, stashes and settings for each dialog and
   * command this action starts.
   */
  final RepoView host;

  FindObjectBase(StatusActions repository, RepoView host) {
    this.repository = repository;
    this.host = host;
  }

  @Override
  protected void execute() {
    // A new dialog is created on every execution; only the history object carries over between
    // runs.
    QuickSearchDialog action = new FindObjectAction(this,
      "sgFindObject",
      "Find Object",
      "Repository Path, Commit ID or Ref",
      history,
      host.getDialogParent());
    action.setup("findObject", 400, host.getStatus());
    action.open();
  }

  protected abstract @Nullable DataSource findDefaultItem();

  /**
   * Lets the user decide what to do with the given branch.
   *
   * @param ref  Ref to open.
   * @param repo given repository
   */
  protected abstract void openWorkTreeItem(GitRef ref, DataSource repo);

  /**
   * Opens the given ref shown in the given repository
   *
   * @param ref  the ref name to open
   * @param repo the item corresponding to the ref name
   */
  protected abstract void openRefItem(GitRevision ref, DataSource repo);

  //---------------------------------------------------------------------------------------------------------------------------------------------------------------------
  // helpers
  //---------------------------------------------------------------------------------------------------------------------------------------------------------------------

  /** Checks out the given ref. */
  protected void checkOutWorkTree(GitRef item, RootedRepository modelRepo) {
    FileTree fileTree = host.getFileTree();
    // Remote refs and branches, tested with isRemoteOrBranch(true), go through CheckoutTarget with
    // a consumer built from the host's services. Any other ref is checked out by scheduling a
    // CheckoutBranchCommand on the file tree under the task name "Check Out".
    if (item.isRemoteOrBranch(true)) {
      CheckoutTarget.checkoutBranch(item, modelRepo, fileTree, CheckoutTarget.createConsumer(modelRepo,
        fileTree,
        host.getStashes(),
        host,
        host.getActionSettings(),
        null,
        host.getDialogParent()));
    } else {
      CheckoutBranchCommand command = new CheckoutBranchCommand(modelRepo,
        item,
        false,
        host.getStashes(),
        host,
        null,
        host.getDialogParent());
      fileTree.schedule(command, new TaskName("Check Out"));
    }
  }

  //---------------------------------------------------------------------------------------------------------------------------------------------------------------------
  // private helpers
  //---------------------------------------------------------------------------------------------------------------------------------------------------------------------

  @Nullable Pattern buildPattern(List parts, String q) {
    // Fewer than two parts yields null, so the callers match by plain substring only.
    if (parts.size() < 2) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    sb.append(".*");
    // Each part, prefixed with q, is quoted literally and the pieces are joined with ".*". For
    // example, q "/" with parts ["a", "b"] gives .*\Q/a\E.*\Q/b\E.*, which matches "x/a-y/b".
    // Every element must be a String.
    for (Iterator it = parts.iterator(); it.hasNext(); ) {
      String part = (String) it.next();
      String quoted = Pattern.quote(q + part);
      sb.append(quoted);
      sb.append(".*");
    }
    return Pattern.compile(sb.toString());
  }

  final void collectMatches(String q,
                            LocalGitRepository repo,
                            DataSource item,
                            @Nullable Pattern p1,
                            @Nullable Pattern p2,
                            List items) {
    // If loading or listing refs throws OperationFailedException, nothing is added for this
    // repository and the items already in the list stay as they are.
    try {
      List others = new ArrayList();
      List branches = new ArrayList();
      List tags = new ArrayList();

      RefLister.collect(RefDatabase.load(repo.getGitRepo(), false),
        others,
        branches,
        tags,
        (Predicate<GitRef>) (name -> {
          // The remote prefix is dropped and the name is lowercased before testing. As a result, q
          // and both patterns only ever match lowercase text. A null pattern is simply skipped.
          String rname = name.getNameWithoutRemote().toLowerCase();
          return rname.contains(q) ||
                 (p1 != null &&
                  p1.matcher(rname).matches()) ||
                 (p2 != null &&
                  p2.matcher(rname).matches());
        }));

      // Order in the result list is fixed: branches first, then tags, then other refs, with each
      // group sorted by branch name.
      addSortedRefs(branches, item, items);
      addSortedRefs(tags, item, items);
      addSortedRefs(others, item, items);
    } catch (OperationFailedException ex) {
      // ignore git exceptions
    }
  }

  private void addSortedRefs(List toAdd, DataSource item, List items) {
    // Sorts the caller's list in place before appending. Each entry must be a CommitRefPair and is
    // wrapped together with the repository item it came from.
    toAdd.sort(new RefNameSortKey(this));
    for (Iterator it = toAdd.iterator(); it.hasNext(); ) {
      CommitRefPair entry = (CommitRefPair) it.next();
      items.add(new FindObjectItem(entry.getCommitRef(), item));
    }
  }

  /**
   * Resolve given term as commit id and add resulting commits to the item list.
   * Nothing is added if the term matches too many commits.
   *
   * @param term  The term, possibly a commit id.
   * @param repo  The repository.
   * @param item  The last selected item.
   * @param items List where to store the resulting items.
   */
  void addCommitsSortedByDate(String term, LocalGitRepository repo, DataSource item, List items) {
    List candidates = new ArrayList();
    try {
      // A resolve failure is ignored, and the method goes on with the candidates list in whatever
      // state it is in.
      GitRepository.resolveAbbrev(term, candidates, repo.getGitRepo());
    } catch (OperationFailedException ex) {
      // ignore git exceptions
    }
    // The cap depends on what is already listed. With a non-empty list, more than 5 candidates
    // adds nothing; with an empty list the limit is 10. For example, 7 candidates are added only
    // when no other item was found.
    int max = items.size() > 0 ? 5 : 10;
    if (candidates.size() > max) {
      return;
    }
    List commits = new ArrayList(candidates.size());
    Iterator it = candidates.iterator();
    while (it.hasNext()) {
      CommitId candidate = (CommitId) it.next();
      try {
        // A commit that cannot be read is logged and skipped, so fewer items than candidates may
        // be added.
        GitCommitInfo commit = repo.getCommit(candidate);
        commits.add(commit);
      } catch (OperationFailedException ex) {
        log.error("Could not read commit " + candidate);
      }
    }
    // When both dates exist, commits are compared by their millisecond times. When either date is
    // null, the Date objects themselves go to Comparators.compare.
    commits.sort((Comparator<GitCommitInfo>) (c1, c2) -> {
      Date d1 = c1.getDate();
      Date d2 = c2.getDate();
      if (d1 == null || d2 == null) {
        return Comparators.compare((Object) d1, (Object) d2);
      }
      return Comparators.compare(d1.getTime(), d2.getTime());
    });
    for (Iterator commitIt = commits.iterator(); commitIt.hasNext(); ) {
      GitCommitInfo commit = (GitCommitInfo) commitIt.next();
      // Each commit item also carries the host's current stash.
      items.add(new FindObjectItem(commit, item, host.getStashes().getStash()));
    }
  }

  private void addEntry(StoredRepository item) {
    repository.refreshFiles(item);
  }

  private void removeSelected(RepositoryGroup anObject1) {
    Set set = repository.getState().getRepositoriesOf(anObject1);
    repository.refreshSet(set, false);
  }

}
