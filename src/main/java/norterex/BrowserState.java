/*
 * Holds one snapshot of what is selected in a repository browser: bookmarks, branches, remote
 * branch heads, tags and shelves, plus a detached-head flag and four further booleans. The lists
 * are stored as passed in, and each typed accessor casts its element on read. The "single"
 * accessors return an element only when its list holds exactly one entry and return null
 * otherwise, while the "has" accessors test for a non-empty list. EMPTY serves as the state with
 * no repository and nothing selected.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BrowserState {

    /**
     * A null repository is accepted here because the branch list is empty, which satisfies the
     * constructor's check.
     */
    public static final BrowserState EMPTY = new BrowserState(
        null,
        false,
        Collections.emptyList(),
        Collections.emptyList(),
        Collections.emptyList(),
        Collections.emptyList(),
        Collections.emptyList(),
        false,
        false,
        false,
        false
    );

    private final RootedRepository repository;
    private final List bookmarks;
    private final List branches;
    private final List branchHeads;
    private final List tags;
    private final List shelves;
    private final boolean headDetached;
    private final boolean bookmarksSelected;
    private final boolean branchesSelected;
    private final boolean tagsSelected;
    private final boolean shelvesSelected;

    public BrowserState(
        @Nullable RootedRepository repository,
        boolean headDetached,
        List bookmarks,
        List branches,
        List branchHeads,
        List tags,
        List shelves,
        boolean bookmarksSelected,
        boolean branchesSelected,
        boolean tagsSelected,
        boolean shelvesSelected
    ) {
        // A non-empty branch list requires a repository; with no branches the repository may be
        // null.
        Assertions.check(branches.size() == 0 || repository != null);
        this.repository = repository;
        this.headDetached = headDetached;
        this.bookmarks = bookmarks;
        this.branches = branches;
        this.branchHeads = branchHeads;
        this.tags = tags;
        this.shelves = shelves;
        this.bookmarksSelected = bookmarksSelected;
        this.branchesSelected = branchesSelected;
        this.tagsSelected = tagsSelected;
        this.shelvesSelected = shelvesSelected;
    }

    @Nullable
    public RootedRepository getRepository() {
        return this.repository;
    }

    public boolean hasSingleBookmark() {
        return this.bookmarks.size() == 1;
    }

    public boolean hasBookmarks() {
        return this.bookmarks.size() > 0;
    }

    @Nullable
    public BookmarkItem getSingleBookmark() {
        // The element is cast only when it is read, so a list holding another type fails with
        // ClassCastException only when it has exactly one entry.
        return this.bookmarks.size() == 1 ? (BookmarkItem) this.bookmarks.get(0) : null;
    }

    public boolean hasSingleBranch() {
        return this.branches.size() == 1;
    }

    public boolean hasBranches() {
        return this.branches.size() > 0;
    }

    @Nullable
    public BranchNode getSingleBranch() {
        return this.branches.size() == 1 ? (BranchNode) this.branches.get(0) : null;
    }

    @NotNull
    public BranchNode requireSingleBranch() {
        // Fails through Assertions unless exactly one branch is selected, for example with zero or
        // two branches.
        return Assertions.checkNotNull(this.getSingleBranch());
    }

    /**
     * The selected branch or branch head; null unless exactly one of them is selected.
     */
    @Nullable
    public RefNode getSelectedRef() {
        // One branch and no heads gives a count of 1 and returns that branch, while one branch
        // plus one head gives 2 and returns null, as does an empty selection.
        if (this.branches.size() + this.branchHeads.size() != 1) {
            return null;
        }
        // With a count of one and no branches, the single entry must be a branch head.
        return (RefNode) (this.branches.isEmpty() ? this.branchHeads.get(0) : this.branches.get(0));
    }

    /**
     * Whether any branch or branch head is selected.
     */
    public boolean hasSelection() {
        return this.hasBranches() || this.hasBranchHeads();
    }

    public boolean hasBranchHeads() {
        return this.branchHeads.size() > 0;
    }

    @Nullable
    public RemoteBranchNode getSingleBranchHead() {
        return this.branchHeads.size() == 1 ? (RemoteBranchNode) this.branchHeads.get(0) : null;
    }

    @Nullable
    public TagItem getSingleTag() {
        return this.tags.size() == 1 ? (TagItem) this.tags.get(0) : null;
    }

    @Nullable
    public ShelfItem getSingleShelf() {
        return this.shelves.size() == 1 ? (ShelfItem) this.shelves.get(0) : null;
    }

    public boolean hasShelves() {
        return this.shelves.size() > 0;
    }

    public List getShelves() {
        // Returns a read-only view, so later changes to the list passed to the constructor still
        // show through it.
        return Collections.unmodifiableList(this.shelves);
    }

    public boolean isHeadDetached() {
        return this.headDetached;
    }

    public boolean hasUncommittedChanges() {
        return this.branchesSelected;
    }

    public boolean hasConflictsFlag() {
        return this.tagsSelected;
    }

    public boolean hasStashEntries() {
        return this.shelvesSelected;
    }
}
