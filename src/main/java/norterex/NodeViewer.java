/*
 * Shows the stored branch snapshot for one model node at a time. setNode looks up the node's
 * ModelEntry, loads that node's snapshot from nodeMap and builds a fresh NodeViewState from it,
 * which replaces currentView. The new state is also handed the previous state. Changes reported
 * back through changeListener are displayed and then written to nodeMap. Clearing the node, or
 * choosing a node without an entry, resets both the display and currentView.
 */
package norterex;

import java.util.Collections;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NodeViewer extends AbstractNodeViewer
{
  private final SessionContext owner;
  private final Selection selection = new Selection();
  private final RepoProvider repoProvider;
  private final SnapshotStore nodeMap;
  private final Consumer changeListener;
  @Nullable
  private NodeViewState currentView;

  public static NodeViewer create(@NotNull SessionContext owner,
                                  @Nullable ListenerHub hub,
                                  @NotNull BranchTreeProvider branchTreeProvider,
                                  @NotNull RepoProvider repoProvider,
                                  @NotNull SnapshotStore nodeMap,
                                  @NotNull RefreshHandler refreshCallback)
  {
    return new NodeViewer(branchTreeProvider, owner, hub, repoProvider, nodeMap, refreshCallback);
  }

  private NodeViewer(@NotNull BranchTreeProvider branchTreeProvider,
                     @NotNull SessionContext owner,
                     @Nullable ListenerHub hub,
                     @NotNull RepoProvider repoProvider,
                     @NotNull SnapshotStore nodeMap,
                     @NotNull RefreshHandler refreshCallback)
  {
    super(branchTreeProvider, owner, hub, ColorProvider.none(), refreshCallback);

    this.owner = owner;
    this.repoProvider = repoProvider;
    this.nodeMap = nodeMap;
    // Shows each reported change first, then saves it in nodeMap under the change's repository
    // rather than under the current node.
    this.changeListener = (Consumer<BranchSnapshot>)change ->
    {
      showSnapshot(change);
      nodeMap.save(change.getRepository(), change);
    };
  }

  /**
   * Every snapshot is accepted, including null.
   */
  public boolean accepts(@Nullable BranchSnapshot obj)
  {
    return true;
  }

  public void setNode(@Nullable ModelNode node)
  {
    // A null node only clears the display and drops the view state; nodeMap is left untouched.
    if(node == null)
    {
      showSnapshot(null);
      currentView = null;
      return;
    }

    ModelEntry entry = ModelEntry.find(node);
    if(entry == null)
    {
      // A node without a model entry also loses any snapshot stored for it, because null is saved
      // in its place.
      nodeMap.save(node, null);
      showSnapshot(null);
      currentView = null;
      return;
    }

    BranchSnapshot snapshot = nodeMap.load(node);

    // The current state is passed in before it is overwritten, so the new state is built with the
    // old one at hand.
    currentView = NodeViewState.create(node, this, repoProvider, owner.getSession(), selection, currentView, snapshot, changeListener, entry.getInfo(), Collections.emptySet(), entry.getValues(), entry.getPaths(), false);
  }

  @Override
  public boolean accepts(@Nullable Object obj)
  {
    // Any non-null argument that is not a BranchSnapshot throws ClassCastException here instead of
    // returning false.
    return accepts((BranchSnapshot)obj);
  }
}
