package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the Index tree: a directory, or a file with its Index versions (one per merge stage)
 * and its HEAD version. The tree is built through addChild and the setters, then sealed by
 * finish, after which the children are sorted by name.
 */
public final class IndexEntry {
    private static final IndexEntry[] NO_ENTRIES = new IndexEntry[0];
    private static final MergeStage[] STAGES = {MergeStage.FULLY_MERGED, MergeStage.OURS, MergeStage.THEIRS, MergeStage.BASE};

    private final int id;
    @NotNull
    private final RepoPath path;
    @NotNull
    private final String name;
    @Nullable
    private final IndexEntry parent;
    @Nullable
    private List<IndexEntry> childList = new ArrayList<>();
    @NotNull
    private IndexEntry[] children = NO_ENTRIES;
    @Nullable
    private IndexEntry[] entries;

    private final EntryVersion[] versions = new EntryVersion[4];
    private int flagBits;
    private boolean assumeValid;
    private long modifiedNanos;
    private long changedNanos;
    private int size;
    @Nullable
    private IndexEntryStatus status;
    @Nullable
    private CommitId headId;
    @Nullable
    private GitFileMode headMode;

    public IndexEntry(int id, @NotNull RepoPath path, @NotNull String name, @Nullable IndexEntry parent) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.parent = parent;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    public String getName() {
        return name;
    }

    // ---- building

    public void addChild(@NotNull IndexEntry child) {
        requireChildList().add(child);
    }

    /** The node below which the next entry in Index order most likely goes: the parent. */
    @NotNull
    public IndexEntry getLastNode() {
        return parent != null ? parent : this;
    }

    /**
     * Records the Index version of the merge stage with its stat data.
     */
    public void setEntry(@NotNull EntryFlags stage, @NotNull CommitId objectId, @NotNull GitFileMode mode, boolean assumeValid,
                         boolean skipWorktree, long modifiedNanos, long changedNanos, int size) {
        versions[stage.getStage().getStage()] = new EntryVersion(mode, objectId);
        flagBits |= stage.getBits();
        this.assumeValid = assumeValid;
        this.modifiedNanos = modifiedNanos;
        this.changedNanos = changedNanos;
        this.size = size;
    }

    public void setHeadEntry(@NotNull CommitId objectId, @NotNull GitFileMode mode) {
        this.headId = objectId;
        this.headMode = mode;
    }

    public void setStatus(@NotNull IndexEntryStatus status) {
        this.status = status;
    }

    /** Seals the subtree: the children are sorted by name and no more can be added. */
    public void finish() {
        final List<IndexEntry> list = requireChildList();
        list.sort(Comparator.comparing(IndexEntry::getName));
        children = list.toArray(NO_ENTRIES);
        childList = null;
        for (IndexEntry child : children) {
            child.finish();
        }
    }

    // ---- tree queries

    @NotNull
    public IndexEntry[] getChildren() {
        return childList != null ? childList.toArray(NO_ENTRIES) : children.clone();
    }

    /**
     * The child of the name. When approximate, the single child whose name matches (ignoring case
     * if asked) is taken, and none when several match.
     */
    @Nullable
    public IndexEntry findChild(@NotNull String childName, boolean ignoreCase, boolean approximate) {
        if (!approximate) {
            for (IndexEntry child : currentChildren()) {
                if (child.name.equals(childName)) {
                    return child;
                }
            }
            return null;
        }
        final List<IndexEntry> matches = findChildren(childName, ignoreCase);
        return matches.size() == 1 ? matches.get(0) : null;
    }

    /** The children whose name matches, ignoring case if asked. */
    @NotNull
    public List<IndexEntry> findChildren(@NotNull String childName, boolean ignoreCase) {
        final List<IndexEntry> matches = new ArrayList<>();
        for (IndexEntry child : currentChildren()) {
            if (ignoreCase ? child.name.equalsIgnoreCase(childName) : child.name.equals(childName)) {
                matches.add(child);
            }
        }
        return matches;
    }

    /**
     * The entry at the relative, slash-separated path below this node; with ignoreDirectoryLinks
     * the walk does not stop at a submodule or symbolic link on the way.
     */
    @Nullable
    public IndexEntry findEntry(@NotNull String subPath, boolean ignoreDirectoryLinks, boolean exact) {
        IndexEntry node = this;
        for (String part : splitPath(subPath)) {
            if (!ignoreDirectoryLinks && node != this && node.getLinkTarget() != null) {
                return node;
            }
            node = exact ? node.findChild(part, false, false) : node.findChild(part, true, true);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    /** Every entry at the relative path below this node, names matched ignoring case. */
    @NotNull
    public List<IndexEntry> findEntries(@NotNull String subPath, boolean ignoreDirectoryLinks) {
        List<IndexEntry> nodes = new ArrayList<>();
        nodes.add(this);
        for (String part : splitPath(subPath)) {
            final List<IndexEntry> next = new ArrayList<>();
            for (IndexEntry node : nodes) {
                if (!ignoreDirectoryLinks && node != this && node.getLinkTarget() != null) {
                    next.add(node);
                } else {
                    next.addAll(node.findChildren(part, true));
                }
            }
            nodes = next;
        }
        return nodes;
    }

    /** The children of a directory; null for a file. */
    @Nullable
    public IndexEntry[] getDirectoryContent() {
        return getData() == null && currentChildren().length > 0 ? getChildren() : null;
    }

    /** The id a submodule or symbolic link points at; null for other entries. */
    @Nullable
    public CommitId getLinkTarget() {
        final GitFileMode mode = getFileMode();
        return mode == GitFileMode.GITLINK || mode == GitFileMode.SYMLINK ? getIndexId() : null;
    }

    /** The Index version of the entry, else its HEAD version; null for a directory. */
    @Nullable
    public EntryVersion getData() {
        final EntryVersion version = getIndexVersion();
        if (version != null) {
            return version;
        }
        return headId != null ? new EntryVersion(headMode, headId) : null;
    }

    /** This node and every node below it that has an entry, parents before children. */
    @NotNull
    public IndexEntry[] getEntries() {
        if (entries == null) {
            final List<IndexEntry> result = new ArrayList<>();
            collectEntries(result);
            entries = result.toArray(NO_ENTRIES);
        }
        return entries;
    }

    // ---- entry data

    /** The Index version of the merge stage; null when the Index has none. */
    @Nullable
    public EntryVersion getVersion(@Nullable EntryFlags stage) {
        return stage != null ? versions[stage.getStage().getStage()] : getIndexVersion();
    }

    public int getFlagBits() {
        return flagBits;
    }

    /** The merge stages the Index holds for the entry, as MergeStage bits (BASE 2, OURS 4, THEIRS 8). */
    public int getStage() {
        return flagBits;
    }

    @Nullable
    public CommitId getIndexId() {
        final EntryVersion version = getIndexVersion();
        return version != null ? version.getId() : null;
    }

    @Nullable
    public GitFileMode getFileMode() {
        final EntryVersion version = getIndexVersion();
        return version != null ? version.getBlob() : null;
    }

    /** Same as getIndexId. */
    @Nullable
    public CommitId getObjectId() {
        return getIndexId();
    }

    /** Same as getFileMode. */
    @Nullable
    public GitFileMode getBlob() {
        return getFileMode();
    }

    /** HEAD's id; the same as the index's is given as that one (canonical, as EntryStatus checks). */
    @Nullable
    public CommitId getHeadId() {
        return headId != null && headId.equals(getIndexId()) ? getIndexId() : headId;
    }

    @Nullable
    public GitFileMode getHeadFileMode() {
        return headMode;
    }

    /** Whether the Index holds the same version as HEAD. */
    public boolean isTreeMatching() {
        return headId != null && headId.equals(getIndexId()) && headMode == getFileMode();
    }

    @Nullable
    public IndexEntryStatus getStatus() {
        return status;
    }

    public boolean isAssumeValid() {
        return assumeValid;
    }

    public int getSize() {
        return size;
    }

    public long getModifiedNanos() {
        return modifiedNanos;
    }

    public long getChangedNanos() {
        return changedNanos;
    }

    public long getLastModifiedMillis() {
        return modifiedNanos / 1_000_000L;
    }

    @NotNull
    public IndexEntryType getType() {
        final GitFileMode mode = getFileMode() != null ? getFileMode() : headMode;
        if (mode == GitFileMode.GITLINK) {
            return IndexEntryType.submodule;
        }
        if (mode == GitFileMode.SYMLINK) {
            return IndexEntryType.symlink;
        }
        return mode == null ? IndexEntryType.directory : IndexEntryType.file;
    }

    @Override
    public String toString() {
        return path + " " + status;
    }

    // ---- internals

    @Nullable
    private EntryVersion getIndexVersion() {
        for (MergeStage stage : STAGES) {
            final EntryVersion version = versions[stage.getStage()];
            if (version != null) {
                return version;
            }
        }
        return null;
    }

    @NotNull
    private IndexEntry[] currentChildren() {
        return childList != null ? childList.toArray(NO_ENTRIES) : children;
    }

    @NotNull
    private List<IndexEntry> requireChildList() {
        if (childList == null) {
            throw new IllegalStateException("The Index tree is finished: " + path);
        }
        return childList;
    }

    private void collectEntries(@NotNull List<IndexEntry> result) {
        if (getData() != null) {
            result.add(this);
        }
        for (IndexEntry child : currentChildren()) {
            child.collectEntries(result);
        }
    }

    @NotNull
    private static List<String> splitPath(@NotNull String subPath) {
        final List<String> parts = new ArrayList<>();
        for (String part : subPath.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }
}
