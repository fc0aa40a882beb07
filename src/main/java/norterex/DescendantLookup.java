/*
 * Records which walked nodes reach each node, keyed by topological index, and remembers the node
 * whose commit id matches the given id. find fills a slot array while a RefUpdater walks from the
 * given ids. forEachInSlot reads one slot of that array, and walkAll follows the slots onward from
 * a start node in ascending index order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DescendantLookup {
  private final Object[] slots;
  private final CacheNode root;

  public static DescendantLookup find(@NotNull final Set ids, @Nullable final CommitId id, final boolean shallow, @NotNull final RefUpdater updater) {
    // One slot per topological index from 0 to the maximum, so every index addresses its slot
    // directly.
    final Object[] slots = new Object[updater.getNodeCache().getMaxTopoIndex() + 1];
    // A one-element array lets the lambda store the match.
    final CacheNode[] found = new CacheNode[1];
    updater.walkRoots(ids, (node,walker)->{
      // The matching node is recorded and its callback returns false without visiting from it; per
      // Objects.equals, a null id matches a node whose commit id is null.
      if (Objects.equals(node.getCommitId(), id)) {
        found[0] = node;
        return false;
      }
      walker.visit(node, (p,weight,t)->{
        if (p.isSkipped()) return true;
        // With shallow set, only entries of weight below 1 are recorded.
        if (shallow && weight >= 1) return true;
        final Object o = slots[p.getIndex()];
        // A slot holds null, one node, or a list once a second node arrives; e.g. A then B
        // reaching index 5 turn slot 5 from A into [A, B].
        if (o == null) {
          slots[p.getIndex()] = node;
        } else if (o instanceof CacheNode) {
          final List<CacheNode> list = new ArrayList<>();
          list.add((CacheNode)o);
          list.add(node);
          slots[p.getIndex()] = list;
        } else if (o instanceof List) {
          ((List<CacheNode>)o).add(node);
        } else {
          throw new WrappedException();
        }
        return true;
      });
      return true;
    });
    return new DescendantLookup(found[0],slots);
  }

  private DescendantLookup(@Nullable final CacheNode root, @NotNull final Object[] trees) {
    super();
    this.root = root;
    this.slots = trees;
  }

  @Nullable
  public CacheNode getRoot() {
    return root;
  }

  public void forEachInSlot(@NotNull final CacheNode node, @NotNull final Consumer<CacheNode> consumer) {
    final int index = node.getIndex();
    final Object o = slots[index];
    if (o == null) {
      return;
    } else if (o instanceof CacheNode) {
      consumer.accept((CacheNode)o);
    } else if (o instanceof List) {
      for (final CacheNode p : (List<CacheNode>)o) {
        consumer.accept(p);
      }
    } else {
      throw new WrappedException();
    }
  }

  public void walkAll(@NotNull final CacheNode node, @NotNull final Consumer<CacheNode> consumer) {
    // The comparator treats nodes of equal index as equal, so a node already queued is not queued
    // twice, and the lowest index is taken first.
    final TreeSet<CacheNode> treeSet = new TreeSet(Comparator.comparingInt(CacheNode::getIndex));
    treeSet.add(node);
    while (!treeSet.isEmpty()) {
      final @NotNull CacheNode p = Assertions.notNull(treeSet.pollFirst());
      treeSet.remove(p);
      consumer.accept(p);
      forEachInSlot(p, (c)->treeSet.add(c));
    }
  }
}
