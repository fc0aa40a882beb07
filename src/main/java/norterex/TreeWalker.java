package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Adapts the entries of a Git tree for Subversion while it is walked: each directory and file is
 * shown to the entry handlers added, in the order they were added, and their answers combined.
 */
public final class TreeWalker extends EntryHandler {

    @NotNull
    private final GitSvnRepository repository;
    @NotNull
    private final SvnRemote remote;
    @NotNull
    private final BranchBinding binding;
    private final long startRevision;
    private final List<EntryHandler> handlers = new ArrayList<>();
    private final List<Object> listeners = new ArrayList<>();
    @NotNull
    private final HeadRefResolver target = new HeadRefResolver();
    @Nullable
    private TreeWalkerFactory factory;
    /**
     * The ".gitattributes" files of the directories from the root down to the one entered last,
     * outermost first.
     */
    private final List<AttributesFile> attributesFiles = new ArrayList<>();

    public TreeWalker(@NotNull GitSvnRepository repository, @NotNull SvnRemote remote, @NotNull List handlers,
                      @NotNull BranchBinding binding, long startRevision) {
        this.repository = repository;
        this.remote = remote;
        this.binding = binding;
        this.startRevision = startRevision;
        for (Object handler : handlers) {
            add(handler);
        }
    }

    /**
     * Adds an entry handler, a listener of the walk's entries, or the factory of nested walks.
     */
    public void add(@NotNull Object handler) {
        if (handler instanceof EntryHandler) {
            handlers.add((EntryHandler) handler);
        } else if (handler instanceof TreeWalkerFactory) {
            factory = (TreeWalkerFactory) handler;
        } else {
            listeners.add(handler);
        }
    }

    /**
     * The refs of the tree being built, shared by the handlers that write to it.
     */
    @NotNull
    public HeadRefResolver getTarget() {
        return target;
    }

    /**
     * The path below which the handlers convert line endings: the branch's root.
     */
    @NotNull
    public String getEolRoot() {
        return "";
    }

    @NotNull
    public GitSvnRepository getRepository() {
        return repository;
    }

    @NotNull
    public SvnRemote getRemote() {
        return remote;
    }

    @NotNull
    public BranchBinding getBinding() {
        return binding;
    }

    public long getStartRevision() {
        return startRevision;
    }

    /**
     * A walker set up like this one, for a nested walk; this one when no factory was added.
     */
    @NotNull
    public TreeWalker createNested() {
        return factory != null ? factory.create() : this;
    }

    @NotNull
    public List<Object> getListeners() {
        return Collections.unmodifiableList(listeners);
    }

    /**
     * Called when a directory's entries were read.
     */
    public void enterDirectory(@NotNull TreeEntry directory, @NotNull String path, boolean parentSymlink) {
        readAttributes(directory, path);
        onDirectoryEntered(directory, path, parentSymlink);
    }

    /**
     * The ".gitattributes" files that apply in the directory entered last: its own and those of
     * the directories above it.
     */
    @NotNull
    public AttributesFileList getAttributesFiles() {
        final AttributesFileList list = new AttributesFileList();
        for (AttributesFile file : attributesFiles) {
            list.addFile(file);
        }
        return list;
    }

    /**
     * Drops the files of the directories the walk has left, then adds the directory's own file.
     */
    private void readAttributes(@NotNull TreeEntry directory, @NotNull String path) {
        while (!attributesFiles.isEmpty()) {
            final String last = attributesFiles.get(attributesFiles.size() - 1).getPath();
            if (last != null && (last.isEmpty() || path.equals(last) || path.startsWith(last + "/"))) {
                break;
            }
            attributesFiles.remove(attributesFiles.size() - 1);
        }
        if (!attributesFiles.isEmpty() && path.equals(attributesFiles.get(attributesFiles.size() - 1).getPath())) {
            attributesFiles.remove(attributesFiles.size() - 1);
        }
        directory.moveTo(".gitattributes");
        final GitTreeEntry file = directory.current();
        if (!file.isSkipped() && file.getFileMode() == EntryType.FILE && file.getObjectId() != null) {
            final List<String> lines = new ArrayList<>();
            try (java.io.BufferedReader reader = new java.io.BufferedReader(
                    new java.io.InputStreamReader(directory.openStream(), java.nio.charset.StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    lines.add(line);
                }
            } catch (java.io.IOException e) {
                throw CommitWalkException.wrap(e);
            }
            attributesFiles.add(AttributesFile.parse(path, lines));
        }
        directory.reset();
    }

    @Override
    public boolean isSpecialProperty(String name) {
        for (EntryHandler handler : handlers) {
            if (handler.isSpecialProperty(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateSymlinkTargets(TreeEntry model, String prefix) {
        for (EntryHandler handler : handlers) {
            handler.updateSymlinkTargets(model, prefix);
        }
    }

    /**
     * The properties of all handlers; a later handler's value wins.
     */
    @Override
    public Map getProperties(TreeEntry model, String entryPath) {
        final Map properties = new HashMap();
        for (EntryHandler handler : handlers) {
            final Map own = handler.getProperties(model, entryPath);
            if (own != null) {
                properties.putAll(own);
            }
        }
        return properties;
    }

    /**
     * The value of the first handler that has one.
     */
    @Override
    public PathMapSource getPropertyValue(TreeEntry model, String entryPath) {
        for (EntryHandler handler : handlers) {
            final PathMapSource value = handler.getPropertyValue(model, entryPath);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    @Override
    public void onDirectoryEntered(TreeEntry model, String dirPath, boolean isParentSymlink) {
        for (EntryHandler handler : handlers) {
            handler.onDirectoryEntered(model, dirPath, isParentSymlink);
        }
    }

    @Override
    public void setProperty(TreeEntry model, String path, String name, SVNPropertyValue value) {
        for (EntryHandler handler : handlers) {
            handler.setProperty(model, path, name, value);
        }
    }

    @Override
    public void onDirectoryVisited(TreeEntry model, String entryPath) {
        for (EntryHandler handler : handlers) {
            handler.onDirectoryVisited(model, entryPath);
        }
    }

    @Override
    public void onFileAdded(TreeEntry model, String entryPath) {
        for (EntryHandler handler : handlers) {
            handler.onFileAdded(model, entryPath);
        }
    }

    @Override
    public void onFileUpdated(TreeEntry model, String path) {
        for (EntryHandler handler : handlers) {
            handler.onFileUpdated(model, path);
        }
    }

    @Override
    public void onFileDeleted(TreeEntry model, String entryPath) {
        for (EntryHandler handler : handlers) {
            handler.onFileDeleted(model, entryPath);
        }
    }

    @Override
    public void setRecursive(boolean recursive) {
        for (EntryHandler handler : handlers) {
            handler.setRecursive(recursive);
        }
    }

    /**
     * Each handler gets the delta the one before passed on.
     */
    @Override
    public Delta passThrough(TreeEntry model, String path, Delta delta) {
        Delta result = delta;
        for (EntryHandler handler : handlers) {
            result = handler.passThrough(model, path, result);
        }
        return result;
    }
}
