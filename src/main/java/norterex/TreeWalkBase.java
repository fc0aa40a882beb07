package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;

/**
 * Walks several trees side by side, path by path: for each path that one of the trees has, the
 * filter decides whether the handlers hear about the entries (onPair, then onFinish after the
 * entries below a directory), and whether the walk goes into the directory.
 */
public class TreeWalkBase implements TreeComparison {

    /** The cursors of the current directory, one per tree. */
    protected List trees = new ArrayList();
    /** The path of the entry being compared, "" at the root. */
    protected String currentPath = "";

    private final List<TreeComparisonListener> handlers = new ArrayList<>();
    @Nullable
    private TreeComparisonListener visitor;
    private TreeChangeFilter filter = TreeChangeFilter.ALL;
    private boolean recursive;
    private TreeEntry[] entryTrees = new TreeEntry[0];
    private GitTreeEntry[] entries = new GitTreeEntry[0];

    public TreeWalkBase() {
    }

    /** Forgets the trees, handlers, visitor and settings. */
    public void reset() {
        trees = new ArrayList();
        handlers.clear();
        visitor = null;
        filter = TreeChangeFilter.ALL;
        recursive = false;
        currentPath = "";
    }

    public void add(@NotNull TreeEntry tree) {
        trees.add(tree);
    }

    public void setFilter(@NotNull TreeChangeFilter filter) {
        this.filter = filter;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public void addHandler(@NotNull TreeComparisonListener handler) {
        handlers.add(handler);
    }

    /** A listener that hears about every path, whether the filter finds it interesting or not. */
    public void setVisitor(@Nullable TreeComparisonListener visitor) {
        this.visitor = visitor;
    }

    public void walk() throws IOException, SVNException {
        startTreeWalk();
    }

    public void startTreeWalk() throws CommitWalkException {
        final List<TreeEntry> roots = new ArrayList<>();
        for (Object tree : trees) {
            roots.add((TreeEntry) tree);
        }
        walkDirectory(roots, "");
    }

    private void walkDirectory(@NotNull List<TreeEntry> directories, @NotNull String directoryPath) throws CommitWalkException {
        // The names of all trees, in tree order (directories sort as if they ended with '/').
        final TreeMap<String, GitTreeEntry> names = new TreeMap<>();
        for (TreeEntry directory : directories) {
            for (GitTreeEntry entry : directory.getEntries()) {
                names.putIfAbsent(entry.getFileMode().isFile() ? entry.getPath() : entry.getPath() + "/", entry);
            }
        }

        // A name that is a file in one tree and a directory in another is compared once.
        final Set<String> done = new HashSet<>();
        for (GitTreeEntry named : names.values()) {
            final String name = named.getPath();
            if (!done.add(name)) {
                continue;
            }
            final List savedTrees = trees;
            trees = new ArrayList(directories);
            currentPath = PathUtils.joinPath(directoryPath, name);
            entryTrees = new TreeEntry[directories.size()];
            entries = new GitTreeEntry[directories.size()];
            for (int i = 0; i < directories.size(); i++) {
                directories.get(i).moveTo(name);
            }
            final boolean file = !directories.get(directories.size() - 1).current().isSkipped()
                && directories.get(directories.size() - 1).current().getFileMode().isFile();
            for (int i = 0; i < directories.size(); i++) {
                entryTrees[i] = getEntryForRename(i, file);
                entries[i] = entryTrees[i].current();
            }

            if (visitor != null) {
                visitor.onPair(this);
            }
            final boolean interesting = filter.isInteresting(this);
            if (interesting) {
                for (TreeComparisonListener handler : handlers) {
                    handler.onPair(this);
                }
            }

            if (recursive && hasDirectory() && filter.shouldDescend(this)) {
                final List<TreeEntry> children = new ArrayList<>();
                for (TreeEntry entryTree : entryTrees) {
                    children.add(entryTree.resolve());
                }
                final TreeEntry[] ownTrees = entryTrees;
                final GitTreeEntry[] ownEntries = entries;
                final String ownPath = currentPath;
                walkDirectory(children, ownPath);
                entryTrees = ownTrees;
                entries = ownEntries;
                currentPath = ownPath;
                trees = new ArrayList(directories);
            }

            if (interesting) {
                for (TreeComparisonListener handler : handlers) {
                    handler.onFinish(this);
                }
            }
            if (visitor != null) {
                visitor.onFinish(this);
            }
            for (TreeEntry directory : directories) {
                directory.moveTo(null);
            }
            trees = savedTrees;
        }
    }

    private boolean hasDirectory() {
        for (GitTreeEntry entry : entries) {
            if (!entry.isSkipped() && entry.getFileMode().isDirectory()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cursor whose selected entry is the one of the tree at the current path; the cursor of
     * the current directory by default.
     *
     * @param file whether the newest tree has a file at the path
     */
    protected TreeEntry getEntryForRename(int index, boolean file) {
        return (TreeEntry) trees.get(index);
    }

    @Override
    public int getTreeCount() {
        return trees.size();
    }

    /** A bit per tree, set where the tree has an entry at the current path. */
    @Override
    public int getFlags() {
        int flags = 0;
        for (int i = 0; i < entries.length; i++) {
            if (!entries[i].isSkipped()) {
                flags |= 1 << i;
            }
        }
        return flags;
    }

    @Override
    public GitTreeEntry getEntry(int which) {
        return entries[which];
    }

    @Override
    public TreeEntry getTree(int which) {
        return entryTrees[which];
    }

    @Override
    public InputStream openStream(int which) {
        return entryTrees[which].openStream();
    }

    @Override
    public String getPath() {
        return currentPath;
    }
}
