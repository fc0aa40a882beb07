/*
 * Keeps an in-memory tree as a stack of HeadRefResolver directories whose bottom is the root,
 * loaded from the target branch's current commit or, for a new branch, from the copy source's
 * commit. An SVN edit drive walks it: applyChange and moveToParent push and pop directories,
 * selectPath opens a file in the top directory, and content and property calls change that open
 * file or the top directory. File content is written to the repository as blobs as it arrives.
 * finish leaves all entries and resolves the root into the tree id that getCommit returns.
 */
package norterex;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNProperty;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Builds the Git tree of one commit entry in memory, starting from the tree of the target
 * branch's current commit; finish() writes it and getCommit() returns its id.
 */
public class ChangeVisitorImpl extends AbstractSvnEditor implements ChangeVisitor {
    private final GitSvnRepository repository;
    private final SvnRemote remote;
    private final PathFilter filter;
    private final boolean ignoreProps;
    /**
     * The root is never popped: moveToParent and closeEntries stop at one element, and every reset
     * pushes a root again, so peek always has a directory.
     */
    private final Deque<HeadRefResolver> directories = new ArrayDeque<>();
    private HeadRefResolver root;
    private BranchBinding target;
    @Nullable
    private FileEntry currentFile;
    @Nullable
    private GitObjectId tree;
    /**
     * Passed to each tree load, so it must be set before openEntry to affect how the root is
     * loaded.
     */
    private boolean recursive;
    private boolean readOnly;
    private SvnPropertyProvider callback = SvnPropertyProvider.DEFAULT;
    private LayoutFilter layoutFilter = LayoutFilter.DEFAULT;

    public ChangeVisitorImpl(GitSvnRepository repository, SvnRemote remote, PathFilter filter, boolean ignoreProps,
                             boolean ignoreBranches, boolean ignoreTags, boolean ignoreCopies) {
        this.repository = repository;
        this.remote = remote;
        this.filter = filter;
        this.ignoreProps = ignoreProps;
        // The root pushed here gives drive calls made before openEntry an empty tree to work on.
        this.root = new HeadRefResolver();
        directories.push(root);
    }

    @Override
    public void openEntry(BranchBinding target, long revision, String sourceName, long targetRevision) {
        this.target = target;
        root = new HeadRefResolver();
        // The branch's current commit found by its Git reference; when there is none the root is
        // loaded from a null tree id.
        GitObjectId commit = repository.findCommitId(target.getGitReference());
        root.load(repository, commit == null ? null : repository.getTreeOf(commit), recursive);
        // Resetting the stack, the open file and the written tree lets one visitor build several
        // commits in turn.
        directories.clear();
        directories.push(root);
        currentFile = null;
        tree = null;
    }

    /** An existing branch: its tree starts from the branch's current commit. */
    @Override
    public void openNode(@NotNull BranchBinding branch, long revision) {
        openEntry(branch, revision, null, revision);
    }

    /** A new branch: its tree starts from the copy source's commit at the copied revision, or empty. */
    @Override
    public void addNode(@NotNull BranchBinding branch, @Nullable String copyFromPath, long revision) {
        openEntry(branch, revision, null, revision);
        // A leading slash is stripped before the layout lookup, e.g. "/trunk" is looked up as
        // "trunk"; an unknown branch leaves source null.
        BranchBinding source = copyFromPath == null ? null : remote.getConfig().getLayout().findBranchByRef(copyFromPath.startsWith("/") ? PathUtils.stripLeadingSlash(copyFromPath) : copyFromPath);
        GitObjectId commit = source == null ? null : remote.openEntry(source.getGitReference()).lookup(revision);
        // The root built by openEntry is replaced, so the branch's own current tree is discarded
        // and the new branch starts from the source's tree at that revision.
        root = new HeadRefResolver();
        root.load(repository, commit == null ? null : repository.getTreeOf(commit), recursive);
        directories.clear();
        directories.push(root);
    }

    @Override
    public void applyChange(String childPath, boolean added, boolean deleted) {
        HeadRefResolver parent = directories.peek();
        String path = childOf(parent, childPath);
        GitTreeEntry existing = parent.findEntry(childPath);
        // An add or delete first drops any entry of that name, so an added directory replaces what
        // was there instead of merging into it.
        if (added || deleted) {
            remove(parent, existing);
            existing = null;
        }
        HeadRefResolver directory;
        // Parsed as (deleted && !added) || excluded: a pure delete or a filtered path gets a
        // directory that is never added to the parent, so edits below it change nothing.
        if (deleted && !added || isExcluded(path, true)) {
            // Entered but not part of the tree, so moveToParent stays balanced.
            directory = new HeadRefResolver();
            directory.setPath(path);
        } else if (existing instanceof HeadRefResolver) {
            directory = (HeadRefResolver) existing;
            // A directory taken from the branch tree may hold only its object id; it is loaded on
            // first entry so its children can be found and changed.
            if (directory.size() == 0 && directory.getObjectId() != null) {
                directory.load(repository, directory.getObjectId(), recursive);
            }
        } else {
            // Any other entry under the name, such as a file, is replaced by a new empty
            // directory.
            remove(parent, existing);
            directory = new HeadRefResolver();
            directory.setPath(path);
            add(parent, directory);
        }
        directories.push(directory);
    }

    @Override
    public void moveToParent() {
        if (directories.size() > 1) {
            directories.pop();
        }
    }

    @Override
    public void selectPath(String childPath, boolean added, boolean deleted) {
        HeadRefResolver parent = directories.peek();
        String path = childOf(parent, childPath);
        GitTreeEntry existing = parent.findEntry(childPath);
        if (added || deleted) {
            remove(parent, existing);
            existing = null;
        }
        if (deleted && !added || isExcluded(path, false)) {
            currentFile = null;
            return;
        }
        // An entry loaded from the branch tree is not this class's FileEntry, so on first open it
        // is replaced by one carrying its object id and mode; with nothing there, the file starts
        // without content as a plain file.
        if (existing instanceof FileEntry) {
            currentFile = (FileEntry) existing;
        } else {
            remove(parent, existing);
            currentFile = new FileEntry(path, existing != null ? existing.getObjectId() : null,
                    existing != null ? existing.getFileMode() : EntryType.FILE);
            add(parent, currentFile);
        }
    }

    @Override
    public void moveUp() {
        currentFile = null;
    }

    @Override
    public void enterPath(String childPath) {
        // A name with no entry leaves the directory unchanged.
        HeadRefResolver parent = directories.peek();
        remove(parent, parent.findEntry(childPath));
    }

    @Override
    public void applyObject(GitObjectId objectId) {
        if (currentFile != null) {
            currentFile.setObjectId(objectId);
        }
    }

    @Override
    public void applyDelta(GitTreeEntry entry) {
        HeadRefResolver parent = directories.peek();
        // Only the last path segment is kept and rewritten under the top directory, replacing any
        // entry of that name: "a/b/c.txt" added while in "x" becomes "x/c.txt".
        String name = nameOf(entry.getPath());
        remove(parent, parent.findEntry(name));
        entry.setPath(childOf(parent, name));
        add(parent, entry);
    }

    @Override
    public GitObjectId getCurrentObject() {
        return currentFile != null ? currentFile.getObjectId() : null;
    }

    @Override
    public BaseContent getBaseContent() {
        final GitObjectId objectId = getCurrentObject();
        // A file without content gives BaseContent.EMPTY, so a delta for a new file applies to
        // nothing.
        return objectId != null ? new BaseContent(objectId, repository.openBlobStream(objectId)) : BaseContent.EMPTY;
    }

    @Override
    public void closeEntries() {
        currentFile = null;
        while (directories.size() > 1) {
            directories.pop();
        }
    }

    @Override
    public void applyBytes(byte[] data, int offset, int length) {
        // Each call writes a whole blob and replaces the open file's object id, so the last call
        // wins; with no file open the blob is still written and applyObject ignores its id.
        applyObject(repository.writeBlobRange(data, offset, length));
    }

    @Override
    public void applyStream(InputStream data, long length) {
        applyObject(repository.writeBlobStream(data, length));
    }

    @Override
    public boolean isAtRoot() {
        return directories.size() == 1;
    }

    @Override
    public void changeProperty(String name, SVNPropertyValue value) {
        if (currentFile != null) {
            // The property is stored first, subject to ignoreProps; svn:special set makes the file
            // a symlink, and removing it makes it a plain file again.
            setProperty(currentFile, name, value);
            if (SVNProperty.SPECIAL.equals(name)) {
                currentFile.setFileMode(value != null ? EntryType.SYMLINK : EntryType.FILE);
            }
        }
    }

    @Override
    public void changeNodeProperty(String name, SVNPropertyValue value) {
        // Directory properties go to the top of the stack, the directory entered last.
        setProperty(directories.peek(), name, value);
        if (SVNProperty.IGNORE.equals(name)) {
            writeIgnoreFile(directories.peek(), value);
        }
    }

    /**
     * svn:ignore becomes the directory's ".gitignore": each pattern, anchored to the directory,
     * since svn:ignore applies to the directory's own entries.
     */
    private void writeIgnoreFile(@NotNull HeadRefResolver directory, @Nullable SVNPropertyValue value) {
        // The old .gitignore is removed first, so the file holds only the latest svn:ignore value.
        remove(directory, directory.findEntry(".gitignore"));
        StringBuilder lines = new StringBuilder();
        for (String pattern : (value == null ? "" : SVNPropertyValue.getPropertyAsString(value)).split("\r?\n")) {
            if (!pattern.trim().isEmpty()) {
                lines.append('/').append(pattern.trim()).append('\n');
            }
        }
        if (lines.length() > 0) {
            add(directory, new FileEntry(childOf(directory, ".gitignore"), repository.writeBlob(lines.toString().getBytes(StandardCharsets.UTF_8)), EntryType.FILE));
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public void finishEdit() {
        currentFile = null;
    }

    @Override
    public NodeEditor getCurrentEditor() {
        return currentFile;
    }

    @Override
    public void setCallback(SvnPropertyProvider callback) {
        this.callback = callback != null ? callback : SvnPropertyProvider.DEFAULT;
    }

    @Override
    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    @Override
    public void setLayoutFilter(LayoutFilter filter) {
        this.layoutFilter = filter;
    }

    /**
     * Writes the tree built so far.
     */
    @Override
    public void finish() {
        // Closing first makes sure the root, not a subdirectory, is resolved, and that resolving
        // writes the whole tree.
        closeEntries();
        tree = root.resolve(repository);
    }

    @Override
    public GitObjectId getCommit() {
        return tree;
    }

    private void setProperty(@NotNull GitTreeEntry entry, String name, @Nullable SVNPropertyValue value) {
        // With ignoreProps set, only properties PathFilter calls special are stored or removed;
        // others are left as they were.
        if (ignoreProps && !PathFilter.isSpecialProperty(name)) {
            return;
        }
        Map properties = entry.getProperties();
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }

    private boolean isExcluded(String path, boolean directory) {
        // Without a filter nothing is excluded; the filter sees the target branch and the full
        // path.
        return filter != null && filter.excludes(target, path, directory);
    }

    private static void add(@NotNull HeadRefResolver parent, @NotNull GitTreeEntry entry) {
        // The child is appended without a check for an existing child of the same name, which is
        // why each caller removes that entry first.
        List children = new ArrayList();
        for (GitTreeEntry child : parent) {
            children.add(child);
        }
        children.add(entry);
        parent.setChildren(children);
    }

    private static void remove(@NotNull HeadRefResolver parent, @Nullable GitTreeEntry entry) {
        if (entry == null) {
            return;
        }
        List children = new ArrayList();
        for (GitTreeEntry child : parent) {
            // Removal is by identity, so only the very entry found is dropped, even if another
            // child is equal to it.
            if (child != entry) {
                children.add(child);
            }
        }
        parent.setChildren(children);
    }

    @NotNull
    private static String childOf(@NotNull HeadRefResolver parent, @NotNull String name) {
        // The root's path is empty: "a" at the root gives "a", under "x/y" it gives "x/y/a".
        return parent.getPath().isEmpty() ? name : parent.getPath() + "/" + name;
    }

    @NotNull
    private static String nameOf(@NotNull String path) {
        // "a/b/c" gives "c"; a path without a slash is returned whole.
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /**
     * A file of the tree being built.
     */
    private static final class FileEntry implements NodeEditor {
        private String path;
        @Nullable
        private GitObjectId objectId;
        private EntryType fileMode;
        private boolean exists = true;
        /**
         * Both maps are handed out directly and edited in place, e.g. by setProperty.
         */
        private final Map attributes = new HashMap();
        private final Map properties = new HashMap();

        FileEntry(String path, @Nullable GitObjectId objectId, EntryType fileMode) {
            this.path = path;
            this.objectId = objectId;
            this.fileMode = fileMode;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        @Nullable
        public GitObjectId getObjectId() {
            return objectId;
        }

        @Override
        public boolean exists() {
            return exists;
        }

        @Override
        @NotNull
        public EntryType getFileMode() {
            return fileMode;
        }

        @Override
        public boolean isSkipped() {
            return false;
        }

        @Override
        @NotNull
        public Map getAttributes() {
            return attributes;
        }

        @Override
        public Map getProperties() {
            return properties;
        }

        @Override
        public void setChildren(@NotNull List children) {
            // a file has no children
        }

        @Override
        public void setPath(String newPath) {
            path = newPath;
        }

        @Override
        public void setExists(boolean exists) {
            this.exists = exists;
        }

        @Override
        public void setFileMode(EntryType fileMode) {
            this.fileMode = fileMode;
        }

        @Override
        public void setObjectId(@Nullable GitObjectId objectId) {
            this.objectId = objectId;
        }

        /**
         * Its content is already in the repository as a blob, so a file resolves to itself.
         */
        @Override
        public GitTreeEntry resolve() {
            return this;
        }
    }
}
