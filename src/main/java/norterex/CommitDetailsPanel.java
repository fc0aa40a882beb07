package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitDetailsPanel extends AbstractDetailsPanel<GraphRef> {

  /**
   * setSelector must be called before selectCommit runs, because selectCommit dereferences this
   * field without a null check.
   */
  private CommitSelector selector;


  public CommitDetailsPanel(@NotNull PanelSettings settings,
                            @NotNull ApplicationContext context,
                            @NotNull JobScheduler taskQueue,
                            @NotNull DialogParent owner) {
    super(settings, context, taskQueue, owner);
  }

  @Override
  protected boolean loadContent(GraphRef node, ProgressMonitor monitor) {
    // The node already carries its changeset, so nothing is loaded here.
    return true;
  }

  @Override
  protected void showContent(GraphRef node) {
    HgChangeset info = node.getInfo();
    if (info == null) {
      return;
    }
    setHeaderText(info.getAuthorEmail());
  }

  @Override
  protected void writeDetails(GraphRef node, Renderer output) {
    HgChangeset info = node.getInfo();
    if (info == null) {
      return;
    }

    Style dark = new Style("table.auxiliary.foregroundDark");
    output.setColumn(-1);
    output.appendStyled("Commit ", dark);
    output.setColumn(0);
    CommitId id = info.getRevision();
    // The link text is the shortened id, while the copyCommit URL carries the full hash.
    output.appendLink(CommitIdFormat.shorten(id), "norterex://copyCommit?" + id.getHash());
    output.endLine(1);

    output.setColumn(-1);
    output.appendStyled("by ", dark);
    output.setColumn(0);
    writeAuthor(info.getAuthorName(), info.getAuthorEmail(), info.getDate(), output);
    output.endLine(1);

    List parents = node.getParents();
    if (parents.size() > 0) {
      // The label follows the raw parent count, so one parent gives "parent " and two give
      // "parents ". That count is taken before writeCommitLinks drops nodes that lack an id or
      // info.
      output.appendStyled(parents.size() > 1 ? "parents " : "parent ", dark);
      writeCommitLinks(parents, output);
    }
  }

  @Override
  protected void writeChildren(GraphRef node, Renderer output) {
    HgChangeset info = node.getInfo();
    if (info == null) {
      return;
    }

    output.append(StringHelpers.nullToEmpty(info.getAuthor()));
    output.endLine(2);

    List children = node.getChildCommits();
    if (children.size() > 0) {
      output.appendStyled("children ", new Style("table.auxiliary.foregroundDark"));
      writeCommitLinks(children, output);
    }
  }

  @Override
  protected String describeCommit(@NotNull GraphRef node) {
    return null;
  }

  @Override
  public void set(@NotNull String url, Object parameter) {
    // A non-null id marks a commit link; any other link goes to the superclass handler.
    String commitId = extractCommitId(url);
    if (commitId != null) {
      selectCommit(commitId);
      return;
    }
    super.set(url, parameter);
  }

  @Override
  @Nullable
  public String get(@NotNull String link) {
    String commitId = extractCommitId(link);
    if (commitId != null) {
      return "Select commit with SHA " + commitId;
    }
    return super.get(link);
  }

  @Override
  protected void selectCommit(@NotNull String id) {
    // A linear scan compares full hashes, and the first match is selected and ends the search.
    for (GraphRef node : (List<GraphRef>) selector.getNodes()) {
      HgChangeset info = node.getInfo();
      if (info != null && Objects.equals(info.getRevision().getHash(), id)) {
        selector.select(node);
        return;
      }
    }

    // Reached only when no displayed node has a matching hash.
    Dialogs.showOptionalMessage(
        "shLogInfoDetailsCommitNotFound",
        "Commit not found.",
        "Commit '" + id + "' is currently not displayed in the table.",
        null, false, settings);
  }

  public void setSelector(CommitSelector selector) {
    this.selector = selector;
  }

  @NotNull
  public FocusablePane createDetailsPage(PaneHost drawing, PaneCallbacks dnd) {
    return createPage("details", HistoryLabels.getCommitLabel(), drawing, dnd);
  }


  /**
   * Writes links for the nodes that have both a commit id and changeset info, sorted by
   * SortKeyComparator on their ids and separated by ", ". Three candidates a, b and c give "a, b,
   * c" with no trailing comma. Each link's URL selects that commit by its full hash.
   */
  private static void writeCommitLinks(@NotNull List nodes, @NotNull Renderer output) {
    List candidates = new ArrayList<>(nodes.size());
    Iterator nodeIterator = nodes.iterator();
    while (nodeIterator.hasNext()) {
      GraphRef node = (GraphRef) nodeIterator.next();
      CommitId commitId = node.getCommitId();
      HgChangeset info = node.getInfo();
      if (commitId != null && info != null) {
        candidates.add(node);
      }
    }

    candidates.sort((Comparator<GraphRef>) (n1, n2) -> {
      // These asserts hold because the filter above kept only nodes with a non-null id.
      CommitId id1 = Assertions.assertNotNull(n1.getCommitId());
      CommitId id2 = Assertions.assertNotNull(n2.getCommitId());
      return SortKeyComparator.INSTANCE.compare(id1, id2);
    });

    if (candidates.isEmpty()) {
      return;
    }

    Iterator candidateIterator = candidates.iterator();
    while (candidateIterator.hasNext()) {
      GraphRef node = (GraphRef) candidateIterator.next();
      HgChangeset info = Assertions.assertNotNull(node.getInfo());
      String url = "norterex://selectCommit?" + info.getRevision().getHash();
      output.appendLink(CommitIdFormat.shorten(info.getRevision()), url);
      // hasNext, checked after taking the element, tells whether a later link follows, so the
      // separator goes only between links.
      if (candidateIterator.hasNext()) {
        output.appendText(", ");
      }
    }
  }
}
