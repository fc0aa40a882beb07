package norterex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A cursor over the entries of one directory of a tree: it selects an entry by position or by
 * name, and opens the cursor of a selected subdirectory. The entries are read on first use and
 * come in tree order.
 */
public abstract class TreeEntry {

    @Nullable
    private final TreeEntry parent;
    @Nullable
    private List<GitTreeEntry> entries;
    private int position = -1;
    @Nullable
    private GitTreeEntry selected;

    protected TreeEntry(@Nullable TreeEntry parent) {
        this.parent = parent;
    }

    /**
     * Loads the tree of a copy source: the directory at the parent path of the branch as it was
     * at the copy-from revision, with the same conversion settings as the fetch that asks for it.
     */
    @NotNull
    public static TreeEntry load(@NotNull GitSvnRepository repository, @NotNull SvnRemote remote, @NotNull PathFilter filter,
                                 @NotNull BranchBinding branch, @NotNull String parentPath, long copyFromRevision, long revision,
                                 boolean recursive, boolean preferCopies, boolean withDelta, boolean withChecksum) {
        final RevisionIndex index = remote.openEntry(branch.getGitReference());
        final GitObjectId commit = AbstractRevisionEditor.resolveAtRevision(repository, remote, index, branch, revision, branch, copyFromRevision);
        if (commit == null) {
            throw new EditorException(ErrorCode.MAYBE_ISSUE4129, "Cannot find " + branch.getSvnPath() + "@" + copyFromRevision + " among fetched revisions");
        }
        final TreeWalker walker = DetachedJoinTask.createWalker(repository, remote, branch, copyFromRevision, filter, repository.getEolSettings());
        TreeEntry tree = new GitTreeDirectory(new TreeSource(repository, repository.getTreeOf(commit)), walker, "", false);
        for (String segment : parentPath.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            tree.moveTo(segment);
            final TreeEntry child = tree.resolve();
            tree.moveTo(null);
            tree = child;
        }
        return tree;
    }

    /** Reads the entries of the directory. */
    @NotNull
    protected abstract List<GitTreeEntry> readEntries();

    /** Called once the entries are read, before they are used; they may be changed here. */
    protected void entriesRead() {
    }

    /** The cursor of the subdirectory the entry stands for. */
    @NotNull
    protected abstract TreeEntry openDirectory(@NotNull GitTreeEntry entry);

    /** Opens the content of the file the entry stands for. */
    @NotNull
    protected abstract InputStream openContent(@NotNull GitTreeEntry entry);

    /** The cursor of the tree's root directory. */
    @NotNull
    public final TreeEntry getRoot() {
        TreeEntry root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        return root;
    }

    @Nullable
    protected final TreeEntry getParent() {
        return parent;
    }

    /** The entries of the directory, in tree order. */
    @NotNull
    public final List<GitTreeEntry> getEntries() {
        if (entries == null) {
            final List<GitTreeEntry> read = new ArrayList<>(readEntries());
            read.sort(GitTreeEntry.COMPARATOR);
            entries = read;
            entriesRead();
        }
        return Collections.unmodifiableList(entries);
    }

    /** Goes back before the first entry. */
    public void reset() {
        position = -1;
        selected = null;
    }

    /** Selects the next entry; after the last one, nothing is selected. */
    public void next() {
        final List<GitTreeEntry> list = getEntries();
        if (position < list.size()) {
            position++;
        }
        selected = position < list.size() ? list.get(position) : null;
    }

    /** Selects the entry with the name; null, or a name the directory lacks, selects nothing. */
    public void moveTo(@Nullable String name) {
        reset();
        if (name == null) {
            return;
        }
        final List<GitTreeEntry> list = getEntries();
        for (int i = 0; i < list.size(); i++) {
            if (name.equals(list.get(i).getPath())) {
                position = i;
                selected = list.get(i);
                return;
            }
        }
    }

    /** The selected entry; a skipped, missing entry when nothing is selected. */
    @NotNull
    public GitTreeEntry current() {
        return selected != null ? selected : GitTreeEntry.EMPTY;
    }

    /**
     * A cursor for the selected entry: the cursor of a subdirectory, or a cursor that has the
     * selected file as its only, selected entry. Without a selection, a cursor of nothing.
     */
    @NotNull
    public TreeEntry resolve() {
        final GitTreeEntry entry = current();
        if (entry.isSkipped()) {
            return new Single(this, null);
        }
        if (entry.getFileMode().isDirectory()) {
            return openDirectory(entry);
        }
        return new Single(this, entry);
    }

    /** The content of the selected file, as the base a delta applies to. */
    @NotNull
    public BaseContent getBaseContent() {
        final GitTreeEntry entry = current();
        if (entry.isSkipped() || !entry.getFileMode().isFile() || entry.getObjectId() == null) {
            return BaseContent.EMPTY;
        }
        return new BaseContent(entry.getObjectId(), openContent(entry));
    }

    /** Opens the content of the selected file; empty when it is no file. */
    @NotNull
    public InputStream openStream() {
        final GitTreeEntry entry = current();
        if (entry.isSkipped() || !entry.getFileMode().isFile() || entry.getObjectId() == null) {
            return new ByteArrayInputStream(new byte[0]);
        }
        return openContent(entry);
    }

    /**
     * The cursor of a single entry, or of nothing.
     */
    private static final class Single extends TreeEntry {

        @Nullable
        private final GitTreeEntry entry;

        Single(@NotNull TreeEntry parent, @Nullable GitTreeEntry entry) {
            super(parent);
            this.entry = entry;
            if (entry != null) {
                next();
            }
        }

        @NotNull
        @Override
        protected List<GitTreeEntry> readEntries() {
            return entry != null ? Collections.singletonList(entry) : Collections.emptyList();
        }

        @NotNull
        @Override
        protected TreeEntry openDirectory(@NotNull GitTreeEntry entry) {
            return new Single(this, null);
        }

        @NotNull
        @Override
        protected InputStream openContent(@NotNull GitTreeEntry entry) {
            return getParent().openContent(entry);
        }
    }
}
