package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A directory of a Git tree as the Subversion conversion sees it: its entries are read from the
 * tree, then the entry handlers of the walker adapt them (links, attributes, properties).
 */
public class GitTreeDirectory extends TreeEntry {

    @NotNull
    private final TreeSource source;
    @NotNull
    private final TreeWalker walker;
    @NotNull
    private final String rootPath;
    private final boolean parentSymlink;
    @Nullable
    private final GitObjectId treeId;
    /** The names of the entries that are executable files in the Git tree. */
    private final Set<String> executables = new HashSet<>();

    /**
     * @param rootPath      the path of the tree's root directory in the repository
     * @param parentSymlink whether the directory lies below a symbolic link
     */
    public GitTreeDirectory(@NotNull TreeSource source, @NotNull TreeWalker walker, @NotNull String rootPath, boolean parentSymlink) {
        this(null, source, walker, rootPath, parentSymlink, source.getTreeId());
    }

    private GitTreeDirectory(@Nullable GitTreeDirectory parent, @NotNull TreeSource source, @NotNull TreeWalker walker, @NotNull String rootPath,
                      boolean parentSymlink, @Nullable GitObjectId treeId) {
        super(parent);
        this.source = source;
        this.walker = walker;
        this.rootPath = rootPath;
        this.parentSymlink = parentSymlink;
        this.treeId = treeId;
    }

    /** The path of this directory in the repository. */
    @NotNull
    public String getRootPath() {
        return rootPath;
    }

    /** Whether the entry of the name is an executable file in the Git tree. */
    public boolean isExecutable(@NotNull String name) {
        getEntries();
        return executables.contains(name);
    }

    /** The walker whose handlers adapt the entries. */
    @NotNull
    public TreeWalker getContext() {
        return walker;
    }

    @NotNull
    @Override
    protected List<GitTreeEntry> readEntries() {
        if (treeId == null) {
            return Collections.emptyList();
        }
        final List<GitTreeEntry> entries = new ArrayList<>();
        try (TreeWalk walk = new TreeWalk(source.getRepository().getRepository())) {
            walk.addTree(GitObjectId.toObjectId(treeId));
            walk.setRecursive(false);
            while (walk.next()) {
                if (walk.getFileMode(0) == FileMode.EXECUTABLE_FILE) {
                    executables.add(walk.getNameString());
                }
                entries.add(new Entry(walk.getNameString(), GitObjectId.fromNonNullId(walk.getObjectId(0)), toEntryType(walk.getFileMode(0))));
            }
        }
        catch (IOException e) {
            throw CommitWalkException.wrap(e);
        }
        return entries;
    }

    @Override
    protected void entriesRead() {
        // The handlers see and may change the entries before the walk uses them.
        walker.enterDirectory(this, rootPath, parentSymlink);
        reset();
    }

    @NotNull
    @Override
    protected TreeEntry openDirectory(@NotNull GitTreeEntry entry) {
        return new GitTreeDirectory(this, source, walker, PathUtils.joinPath(rootPath, entry.getPath()), parentSymlink, entry.getObjectId());
    }

    @NotNull
    @Override
    protected InputStream openContent(@NotNull GitTreeEntry entry) {
        return source.getRepository().openBlobStream(entry.getObjectId());
    }

    @NotNull
    private static EntryType toEntryType(@NotNull FileMode mode) {
        if (mode == FileMode.TREE) {
            return EntryType.TREE;
        }
        if (mode == FileMode.SYMLINK) {
            return EntryType.SYMLINK;
        }
        if (mode == FileMode.GITLINK) {
            return EntryType.GITLINK;
        }
        return EntryType.FILE;
    }

    /**
     * An entry read from the tree; the handlers may change it.
     */
    private static final class Entry implements GitTreeEntry {

        private String name;
        @Nullable
        private GitObjectId objectId;
        @NotNull
        private EntryType type;
        private boolean exists = true;
        private final Map attributes = new HashMap();
        private final Map properties = new HashMap();

        Entry(@NotNull String name, @Nullable GitObjectId objectId, @NotNull EntryType type) {
            this.name = name;
            this.objectId = objectId;
            this.type = type;
        }

        @Override
        public String getPath() {
            return name;
        }

        @Nullable
        @Override
        public GitObjectId getObjectId() {
            return objectId;
        }

        @Override
        public boolean exists() {
            return exists;
        }

        @NotNull
        @Override
        public EntryType getFileMode() {
            return type;
        }

        @Override
        public boolean isSkipped() {
            return false;
        }

        @NotNull
        @Override
        public Map getAttributes() {
            return attributes;
        }

        @Override
        public Map getProperties() {
            return properties;
        }

        @Override
        public void setChildren(@NotNull List children) {
            // The children of a directory are read by its own cursor.
        }

        @Override
        public void setPath(String newPath) {
            this.name = newPath;
        }

        @Override
        public void setExists(boolean exists) {
            this.exists = exists;
        }

        @Override
        public void setFileMode(EntryType fileMode) {
            this.type = fileMode;
        }

        @Override
        public void setObjectId(@Nullable GitObjectId objectId) {
            this.objectId = objectId;
        }

        @Override
        public GitTreeEntry resolve() {
            return this;
        }
    }
}
