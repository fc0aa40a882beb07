/*
 * Models one Git tree in memory and moves it to and from a JGit repository. load walks a single
 * tree level with a TreeWalk, keeping blobs, links and submodules as Leaf entries and each
 * sub-tree as a nested instance that holds only its id unless it is loaded recursively or by its
 * own load call. Callers may then edit paths, ids, existence and child lists, and resolve writes
 * the result back bottom-up through one ObjectInserter, reusing the stored id of every sub-tree
 * that has no children in memory. Ignored names only hide entries from iteration and size. A
 * separate static helper reads where HEAD points.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.TreeFormatter;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Git tree held in memory: its entries in Git's order, sub-trees as nested instances that are
 * loaded on request. Names added as ignored are left out of size and iteration.
 */
public class HeadRefResolver implements GitTreeEntry, Iterable<GitTreeEntry> {
    /**
     * Slash-separated path from the root; empty for the root itself, so the root's children get
     * their bare names as paths.
     */
    @NotNull
    private String path;
    /**
     * Id of the tree as last loaded, resolved or set; null for a new tree until one of these runs.
     */
    @Nullable
    private GitObjectId objectId;
    /**
     * When false, a parent's insert leaves this whole tree out of the tree it writes.
     */
    private boolean exists = true;
    /**
     * Direct children in memory; load fills them in the order the walk returns them, setChildren
     * in comparator order.
     */
    private final List<GitTreeEntry> children = new ArrayList<>();
    /**
     * Plain names, matched against each child's last path segment; they affect iteration and size
     * but neither findEntry nor insert.
     */
    private final Set<String> ignoredNames = new HashSet<>();
    private final Map attributes = new HashMap();
    private final Map properties = new HashMap();

    /**
     * An empty root tree.
     */
    public HeadRefResolver() {
        // Root tree with an empty path and no id, so a resolve before any children are set writes
        // the empty tree.
        this("", null);
    }

    private HeadRefResolver(@NotNull String path, @Nullable GitObjectId objectId) {
        this.path = path;
        this.objectId = objectId;
    }

    /**
     * The commit and the branch HEAD points to; either is null when HEAD is unborn or detached.
     */
    @NotNull
    public static CachedEditState resolveHeadRef(@NotNull GitRepository repository) {
        CommitId commit = repository.resolveHeadCommit();
        GitRef ref = null;
        try {
            Ref head = repository.getRepository().exactRef(Constants.HEAD);
            // A detached HEAD holds a plain id and is not symbolic, so ref stays null; a symbolic
            // HEAD gives its target's name, e.g. refs/heads/main.
            if (head != null && head.isSymbolic()) {
                ref = GitRef.of(head.getTarget().getName());
            }
        } catch (IOException e) {
            // The ref lookup's IOException becomes an unchecked exception, so callers need no
            // throws clause.
            throw new WrappedException(e);
        }
        return new CachedEditState(ref, commit);
    }

    /**
     * Reads the entries of the tree; with recursive, sub-trees are read as well, otherwise they are
     * read when their own load is called.
     */
    public void load(@NotNull GitSvnRepository repository, @Nullable GitObjectId treeId, boolean recursive) {
        // Cleared before the null check: a null id leaves an empty tree with no id, which resolve
        // later writes as the empty tree.
        children.clear();
        objectId = treeId;
        if (treeId == null) {
            return;
        }

        Repository git = repository.getRepository();
        try (TreeWalk walk = new TreeWalk(git)) {
            walk.addTree(GitObjectId.toObjectId(treeId));
            // Not recursive, so the walk stops at each sub-tree entry and reports it as a tree
            // instead of descending; depth comes from nesting instances.
            walk.setRecursive(false);
            while (walk.next()) {
                // Example: under path src the entry Main.java gets src/Main.java; under the root
                // it gets plain Main.java.
                String childPath = path.isEmpty() ? walk.getNameString() : path + "/" + walk.getNameString();
                GitObjectId childId = GitObjectId.fromNonNullId(walk.getObjectId(0));
                FileMode mode = walk.getFileMode(0);
                // Each sub-tree becomes a nested instance carrying its id, so even an unloaded one
                // can be written back by that id.
                if (mode == FileMode.TREE) {
                    HeadRefResolver subtree = new HeadRefResolver(childPath, childId);
                    if (recursive) {
                        // One instance per level loads its own entries; an IOException at any
                        // depth surfaces through the wrap below.
                        subtree.load(repository, childId, true);
                    }
                    children.add(subtree);
                } else {
                    children.add(new Leaf(childPath, childId, toEntryType(mode)));
                }
            }
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        }
    }

    /**
     * Writes the tree, with its loaded sub-trees, to the repository and returns its id. An empty
     * tree gives the id of the empty tree.
     */
    @NotNull
    public GitObjectId resolve(@NotNull GitSvnRepository repository) {
        // One inserter serves the whole recursive insert, so every new tree object is covered by
        // the single flush that follows.
        try (ObjectInserter inserter = repository.getRepository().newObjectInserter()) {
            ObjectId id = insert(inserter);
            // Flushing before the id is stored makes the written objects readable from the
            // repository before anyone uses the id.
            inserter.flush();
            // Only the root's id is updated here; nested sub-trees that insert wrote keep their
            // earlier ids.
            objectId = GitObjectId.fromNonNullId(id);
            return objectId;
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        }
    }

    public void addIgnoredName(@NotNull String name) {
        ignoredNames.add(name);
    }

    /**
     * The direct child with the given name.
     */
    @Nullable
    public GitTreeEntry findEntry(@NotNull String name) {
        // Searches all children, ignored names included, and returns the first whose last path
        // segment matches.
        for (GitTreeEntry child : children) {
            if (name.equals(nameOf(child))) {
                return child;
            }
        }
        return null;
    }

    public int size() {
        int count = 0;
        // Counts through iterator, so ignored children are left out; each call builds a new
        // filtered list.
        for (GitTreeEntry ignored : this) {
            count++;
        }
        return count;
    }

    @Override
    @NotNull
    public Iterator<GitTreeEntry> iterator() {
        // Filters into a fresh list, so the iterator is a snapshot that later child changes don't
        // affect, and its remove throws UnsupportedOperationException.
        List<GitTreeEntry> visible = new ArrayList<>(children.size());
        for (GitTreeEntry child : children) {
            if (!ignoredNames.contains(nameOf(child))) {
                visible.add(child);
            }
        }
        return Collections.unmodifiableList(visible).iterator();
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
        // Always a tree, which is why setFileMode ignores its argument and insert writes sub-trees
        // with the tree mode.
        return EntryType.TREE;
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
        // The given list's elements are copied in, not the list kept, then sorted with the entry
        // comparator; the raw list must hold GitTreeEntry instances only.
        this.children.clear();
        this.children.addAll(children);
        this.children.sort(GitTreeEntry.COMPARATOR);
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
        // always a tree
    }

    @Override
    public void setObjectId(@Nullable GitObjectId objectId) {
        this.objectId = objectId;
    }

    @Override
    public GitTreeEntry resolve() {
        return this;
    }

    @NotNull
    private ObjectId insert(@NotNull ObjectInserter inserter) throws IOException {
        // A sorted copy, since TreeFormatter writes entries in the order they are appended and
        // children may still be in load order; children itself stays unchanged.
        List<GitTreeEntry> sorted = new ArrayList<>(children);
        sorted.sort(GitTreeEntry.COMPARATOR);
        TreeFormatter formatter = new TreeFormatter();
        for (GitTreeEntry child : sorted) {
            // Entries marked as not existing are dropped from the written tree, together with
            // everything below them.
            if (!child.exists()) {
                continue;
            }
            ObjectId id;
            if (child instanceof HeadRefResolver) {
                HeadRefResolver subtree = (HeadRefResolver) child;
                // A sub-tree with no children in memory and a known id counts as unloaded and is
                // reused by that id; otherwise it is written recursively, so a sub-tree with
                // neither children nor id becomes the empty tree.
                id = subtree.children.isEmpty() && subtree.objectId != null ? GitObjectId.toObjectId(subtree.objectId) : subtree.insert(inserter);
            } else {
                GitObjectId childId = child.getObjectId();
                // A leaf without an id cannot be referenced, so it is left out of the tree.
                if (childId == null) {
                    continue;
                }
                id = GitObjectId.toObjectId(childId);
            }
            // The written name comes from the path, so setPath on an entry renames it in the
            // written tree.
            formatter.append(nameOf(child), toFileMode(child.getFileMode()), id);
        }
        // Inserted only after all its sub-trees, so every id it references already exists; a
        // formatter with no entries gives the empty tree's id.
        return inserter.insert(formatter);
    }

    @NotNull
    private static String nameOf(@NotNull GitTreeEntry entry) {
        String entryPath = entry.getPath();
        // Example: src/main/App.java gives App.java; a path without a slash, such as README, is
        // returned whole.
        int slash = entryPath.lastIndexOf('/');
        return slash >= 0 ? entryPath.substring(slash + 1) : entryPath;
    }

    @NotNull
    private static EntryType toEntryType(@NotNull FileMode mode) {
        // Modes other than symlink and gitlink map to FILE; trees never reach here because load
        // handles them first.
        if (mode == FileMode.SYMLINK) {
            return EntryType.SYMLINK;
        }
        if (mode == FileMode.GITLINK) {
            return EntryType.GITLINK;
        }
        return EntryType.FILE;
    }

    @NotNull
    private static FileMode toFileMode(@NotNull EntryType type) {
        // Reverse of toEntryType; FILE and any type not listed are written as regular files.
        if (type == EntryType.TREE) {
            return FileMode.TREE;
        }
        if (type == EntryType.SYMLINK) {
            return FileMode.SYMLINK;
        }
        if (type == EntryType.GITLINK) {
            return FileMode.GITLINK;
        }
        return FileMode.REGULAR_FILE;
    }

    /**
     * A blob, symbolic link or submodule entry of the tree.
     */
    private static final class Leaf implements GitTreeEntry {
        @NotNull
        private String path;
        @Nullable
        private GitObjectId objectId;
        @NotNull
        private EntryType type;
        private boolean exists = true;
        private final Map attributes = new HashMap();
        private final Map properties = new HashMap();

        /**
         * The id may be null, in which case insert leaves this leaf out.
         */
        Leaf(@NotNull String path, @Nullable GitObjectId objectId, @NotNull EntryType type) {
            this.path = path;
            this.objectId = objectId;
            this.type = type;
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
            return type;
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
            // a leaf has no children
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
            // Unlike a tree, a leaf can change its type, which changes the mode insert writes for
            // it.
            type = fileMode;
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
