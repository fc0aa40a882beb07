/*
 * Keeps index and HEAD entries as a tree of IndexEntry nodes keyed by path, root first. It runs in
 * two phases: ensureNode builds nodes while the tree is open, finish freezes it, and only then may
 * collect, visit and getNodeCount be called; assertions enforce this order. Nodes get increasing
 * ids from a shared counter, and a cached last node lets consecutive entries in the same directory
 * skip the walk down from the root.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IndexTree {

  static final boolean ASSERTIONS_ENABLED = Settings.getBoolean("core.status.assertions", Environment.isAssertionsEnabled());

  private final IndexEntry root;
  private final PathStack pathBuffer = RepoPath.newStack();

  private boolean initialized;
  /**
   * Next id to hand out; the root takes 0, so after finish it equals the number of nodes created.
   */
  private int nextId;

  @Nullable
  private IndexEntry lastNode;

  public IndexTree() {
    this.root = new IndexEntry(this.nextId++, RepoPath.ROOT, "", null);
  }

  /**
   * The path is split into names in the reused buffer and matched level by level from the root;
   * the collector receives each matching subtree and a flag telling whether every level matched
   * exactly.
   */
  public void collect(@NotNull RepoPath path, boolean recursive, IndexEntryCollector collector) {
    Assertions.verify(this.initialized);
    collector.setPath(path);
    if (path.isRoot()) {
      collector.addTree(this.root, true);
    } else {
      this.pathBuffer.load(path);
      this.collectRecursive(this.pathBuffer, recursive, 0, this.root, collector, true);
    }

    collector.sortChildren();
  }

  public void visit(IndexEntryVisitor visitor) {
    Assertions.verify(this.initialized);
    this.visitRecursive(this.root, visitor);
  }

  public int getNodeCount() {
    Assertions.verify(this.initialized);
    return this.nextId;
  }

  void finish() {
    Assertions.verify(!this.initialized);
    this.initialized = true;
    this.root.finish();
  }

  @NotNull
  IndexEntry ensureNode(@NotNull RepoPath path, @NotNull RepoPath parentPath, @NotNull String name) {
    Assertions.verify(!this.initialized);
    Assertions.verify(!ASSERTIONS_ENABLED || parentPath.isPrefixOf(path));
    Assertions.verify(!ASSERTIONS_ENABLED || RepoPath.child(parentPath, name).equals(path));
    // Fast path: the parent is the one used for the previous node.
    if (this.lastNode != null && this.lastNode.getPath().equals(parentPath)) {
      IndexEntry child = this.lastNode.findChild(name, false, false);
      if (child == null) {
        child = new IndexEntry(this.nextId++, path, name, this.lastNode);
        this.lastNode.addChild(child);
      }

      return child;
    } else {
      // Slow path: creates any missing ancestors from the root down and caches what the new node
      // reports as its last node for the next call.
      IndexEntry node = this.ensureNodeAt(path, this.root);
      this.lastNode = node.getLastNode();
      return node;
    }
  }

  private void collectRecursive(PathStack stack, boolean recursive, int depth, IndexEntry node, IndexEntryCollector collector, boolean isExact) {
    // All names matched, so this node is the target.
    if (depth == stack.getDepth()) {
      collector.addTree(node, isExact);
    } else {
      String name = stack.getNameAt(depth);
      IndexEntry exactChild = node.findChild(name, false, false);
      IndexEntry approximateChildren = node.findChild(name, recursive, true);
      if (approximateChildren != null) {
        if (exactChild != null) {
          // When both lookups succeed they must return the same node, and the exact flag is kept.
          Assertions.verify(exactChild == approximateChildren);
          ++depth;
          this.collectRecursive(stack, recursive, depth, exactChild, collector, isExact);
        } else {
          ++depth;
          // Only the broader lookup matched, so everything below is marked as not exact.
          this.collectRecursive(stack, recursive, depth, approximateChildren, collector, false);
        }

      } else {
        ++depth;
        // With no single match, every child returned for the name is followed; one stays exact
        // only if it is the exact child and the path was exact so far.
        for (IndexEntry child : node.findChildren(name, recursive)) {
          this.collectRecursive(stack, recursive, depth, child, collector, isExact && child == exactChild);
        }

      }
    }
  }

  /**
   * Pre-order: a node is processed before its children, starting with the root.
   */
  private void visitRecursive(IndexEntry node, IndexEntryVisitor visitor) {
    visitor.process(node);
    IndexEntry[] children = node.getChildren();
    for (IndexEntry child : children) {
      this.visitRecursive(child, visitor);
    }

  }

  @NotNull
  private IndexEntry ensureNodeAt(@NotNull RepoPath path, @NotNull IndexEntry node) {
    // Recursion first reaches the root, then creates missing children on the way back. E.g. for
    // a/b/c with only a existing, b and then c are created with the next two ids.
    if (path.isRoot()) {
      return node;
    } else {
      IndexEntry parentNode = this.ensureNodeAt(path.requireParent(), node);
      IndexEntry child = parentNode.findChild(path.getName(), false, false);
      if (child == null) {
        child = new IndexEntry(this.nextId++, path, path.getName(), parentNode);
        parentNode.addChild(child);
      }

      return child;
    }
  }

}
