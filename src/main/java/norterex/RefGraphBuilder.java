/*
 * Builds the branch tree for one RefSnapshot. groupRefs puts each ref into a category; the
 * categories are created lazily and kept in fields, so later builds reuse the same instances that
 * isBranchGroup and pickBranch compare by identity. build places refs without a category directly
 * under the root and the categories after them, sorted by index. Each category is then filled with
 * its sorted refs, and every RefItem child is added to items. Once a category is filled, its index
 * is replaced by its ref count, so later builds order the categories by the previous build's
 * counts rather than by their starting indices.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RefGraphBuilder implements Comparator, TreeDataHandler {

  private final boolean showHead;
  private final boolean showTags;
  private final boolean showShelves;

  private BranchCategory headGroup;
  private BranchCategory bookmarkGroup;
  private BranchCategory branchGroup;
  private BranchCategory closedGroup;
  private BranchCategory tagGroup;
  private BranchCategory shelfGroup;

  public RefGraphBuilder(boolean showHead, boolean showTags, boolean showShelves) {
    this.showHead = showHead;
    this.showTags = showTags;
    this.showShelves = showShelves;
  }

  public void build(@NotNull RefSnapshot snapshot, @NotNull PaintableTreeNode root,
      @NotNull SortOrder order, @NotNull Set items) {
    RefGroupMap groups = this.groupRefs(snapshot);
    List branchGroups = new ArrayList<>();
    List loose = new ArrayList<>();
    // Refs filed under a null category go straight under the root, ahead of every category.
    for (BranchCategory category : (Set<BranchCategory>) (Set) groups.keys()) {
      if (category == null) {
        for (BranchTreeRef ref : groups.getSorted(null, order)) {
          loose.add(ref);
        }
      } else {
        branchGroups.add(category);
      }
    }

    final Comparator<BranchCategory> countComparator = (first, second) ->
        Comparators.compare(first.getIndex(), second.getIndex());
    branchGroups = CollectionUtils.sorted(branchGroups, countComparator);

    root.setChildren(CollectionUtils.concat(new List[]{loose, branchGroups}));
    items.addAll(PaintableTreeNode.childrenOfType(root, RefItem.class));

    for (PaintableTreeNode group : (List<PaintableTreeNode>) PaintableTreeNode.childrenOfType(root, BranchTreeGroup.class)) {
      BranchCategory branchCategory = (BranchCategory) group.getContent();
      List refs = groups.getSorted(branchCategory, order);
      group.setChildren(refs);
      items.addAll(PaintableTreeNode.childrenOfType(group, RefItem.class));
      // Overwrites the starting index (HEAD 0, Bookmarks 1, Branches 2, Tags 3, Shelves 4, Closed
      // Heads 5). A category with 7 refs therefore sorts by 7 on the next build.
      branchCategory.setIndex(refs.size());
    }
  }

  public boolean isBranchGroup(@NotNull BranchCategory group) {
    return group == branchGroup;
  }

  @NotNull
  @Override
  public Set mergeRefs(@NotNull List children, @NotNull List pathIds,
      @NotNull Set branchVisibility, @NotNull Set contextActions) {
    return Collections.emptySet();
  }

  @Override
  public BranchCategory pickBranch(@NotNull Set pathIds) {
    // Prefers the bookmark category when it is among the path ids; otherwise falls back to
    // branches, which is null until groupRefs has run once.
    BranchCategory selected = null;
    if (bookmarkGroup != null && pathIds.contains(bookmarkGroup)) {
      selected = bookmarkGroup;
    } else {
      selected = branchGroup;
    }
    return selected;
  }

  @Override
  public Comparator getComparator() {
    return this;
  }

  @Override
  public void load(@NotNull Preferences globalSettings, @NotNull ViewRefresher viewRefresher,
      @NotNull BiConsumer pathLabelUpdater) {
  }

  @Nullable
  @Override
  public ContextMenuBuilder findTarget(@NotNull ActionMap context) {
    return null;
  }

  public int compareRefs(RefItem refA, RefItem refB) {
    // Only checks whether each item is a RefNode, so any two nodes of the same kind compare equal
    // and only ref nodes and shelves are told apart.
    return Comparators.compare(refA instanceof RefNode, refB instanceof RefNode);
  }

  @NotNull
  private RefGroupMap groupRefs(@NotNull RefSnapshot snapshot) {
    // The Branches category is always added, even when it has no refs. The HEAD category is added
    // only when showHead is set, and the other categories appear only once a ref is filed under
    // them.
    if (branchGroup == null) {
      branchGroup = new BranchCategory("Branches", 2, null);
    }

    RefGroupMap groups = new RefGroupMap();
    if (this.showHead) {
      if (headGroup == null) {
        headGroup = new BranchCategory("HEAD", 0, SortOrder.AS_IS);
      }
      groups.addGroup(headGroup);
    }

    groups.addGroup(branchGroup);
    // Local branches always go to Branches. Tags are dropped when showTags is off, bookmarks are
    // always kept, and any other node type throws WrappedException.
    for (RefNode refNode : (List<RefNode>) snapshot.getRefs()) {
      if (refNode instanceof BranchNode) {
        groups.addRef(branchGroup, refNode);
      } else if (refNode instanceof RemoteBranchNode) {
        RemoteBranchNode remoteBranch = (RemoteBranchNode) refNode;
        BranchHead branchInfo = remoteBranch.getBranch();
        // Closed remote heads go to Closed Heads; the rest sit with local branches.
        if (!branchInfo.isClosed()) {
          groups.addRef(this.branchGroup, refNode);
        } else {
          if (this.closedGroup == null) {
            this.closedGroup = new BranchCategory("Closed Heads", 5, null);
          }
          groups.addRef(this.closedGroup, refNode);
        }
      } else if (refNode instanceof TagItem) {
        if (!this.showTags) {
          continue;
        }
        if (this.tagGroup == null) {
          this.tagGroup = new BranchCategory("Tags", 3, null);
        }
        groups.addRef(this.tagGroup, refNode);
      } else {
        if (!(refNode instanceof BookmarkItem)) {
          throw new WrappedException();
        }
        if (this.bookmarkGroup == null) {
          this.bookmarkGroup = new BranchCategory("Bookmarks", 1, null);
        }
        groups.addRef(this.bookmarkGroup, refNode);
      }
    }

    // Shelves are read from the snapshot's own list, and only when showShelves is set; with no
    // shelves, no Shelves category is created.
    if (this.showShelves) {
      for (ShelfItem shelf : (List<ShelfItem>) snapshot.getShelves()) {
        if (this.shelfGroup == null) {
          this.shelfGroup = new BranchCategory("Shelves", 4, SortOrder.AS_IS);
        }
        groups.addRef(this.shelfGroup, shelf);
      }
    }
    return groups;
  }

  @Override
  public boolean isVisible(@NotNull BranchTreeGroup branch) {
    boolean result;
    result = this.isBranchGroup((BranchCategory) branch);
    return result;
  }

  @Override
  public void populate(@NotNull Object data, @NotNull PaintableTreeNode root, @NotNull SortOrder sortOrder,
      @NotNull Set items) {
    build((RefSnapshot) data, root, sortOrder, items);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return this.compareRefs((RefItem) o1, (RefItem) o2);
  }
}
