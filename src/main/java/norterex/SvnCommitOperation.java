package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.treewalk.AbstractTreeIterator;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.EmptyTreeIterator;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;

/**
 * Sends the change from one Git tree to another to the SVN branch of a binding as one SVN commit.
 * With a copy target set, the branch is first copied to the target (replacing it when asked) and
 * the change goes to the copy. A change to the zero tree without a copy target removes the branch:
 * its directory is deleted in SVN. The new revision is -1 when there was nothing to send.
 */
public final class SvnCommitOperation extends AbstractOperation {
    private static final String EXECUTABLE = "svn:executable";
    private static final String SPECIAL = "svn:special";
    private static final String MERGE_INFO = "svn:mergeinfo";
    private static final String IGNORE = "svn:ignore";
    private static final String IGNORE_FILE = ".gitignore";

    @NotNull
    private final SvnRemote remote;
    /** The tree the change starts from; null for none (everything is added). */
    @Nullable
    private final GitObjectId oldCommit;
    /** The tree the change leads to; null for none. */
    @Nullable
    private final GitObjectId newCommit;
    /** The branch the change belongs to; null when only the copy target exists. */
    @Nullable
    private final BranchBinding branch;
    private final long baseRevision;
    @Nullable
    private String message;
    private boolean force;
    @Nullable
    private BranchBinding target;
    private long copyRevision = -1L;
    private boolean reuse = true;
    private boolean conflict;
    private boolean replace;
    private boolean fresh;
    @Nullable
    private MergeInfoSummary mergeInfo;
    @NotNull
    private PropertyProvider logFilter = PropertyProvider.DEFAULT;
    private boolean lenient = true;
    private long newRevision = -1L;
    private boolean changed;

    /**
     * @param baseRevision the revision the change is based on; SVN refuses the commit when the
     *                     branch changed after it, unless forced
     */
    public SvnCommitOperation(@NotNull GitSvnRepository repo, @NotNull SvnRemote remote, @NotNull GitObjectId oldCommit,
                              @NotNull GitObjectId newCommit, @NotNull BranchBinding target, long baseRevision) {
        super(repo);
        this.remote = remote;
        this.oldCommit = GitObjectId.fromObjectId(GitObjectId.toObjectId(oldCommit));
        this.newCommit = GitObjectId.fromObjectId(GitObjectId.toObjectId(newCommit));
        this.branch = target;
        this.baseRevision = baseRevision;
    }

    /**
     * The change between two trees (null or the zero id for none) sent to a branch; the branch is
     * null for history that has never been sent, which then needs a copy target.
     */
    public SvnCommitOperation(@NotNull GitSvnRepository repo, @NotNull SvnRemote remote, @Nullable CommitId oldTree,
                              @Nullable CommitId newTree, @Nullable BranchBinding branch, long baseRevision) {
        super(repo);
        this.remote = remote;
        this.oldCommit = oldTree == null ? null : GitObjectId.fromObjectId(ShaUtils.toObjectId(oldTree));
        this.newCommit = newTree == null ? null : GitObjectId.fromObjectId(ShaUtils.toObjectId(newTree));
        this.branch = branch;
        this.baseRevision = baseRevision;
    }

    public void setMessage(@Nullable String message) {
        this.message = message;
    }

    /** Skips the check that the branch is still at the base revision. */
    public void setForce(boolean force) {
        this.force = force;
    }

    /** The same as setForce: the change overwrites whatever the branch got after the base revision. */
    public void setOverwrite(boolean overwrite) {
        this.force = overwrite;
    }

    /** The branch the change is copied to and sent to; null sends to the branch itself. */
    public void setTarget(@Nullable BranchBinding target) {
        this.target = target;
    }

    /** The revision of the branch that the copy target is copied from; -1 for the base revision. */
    public void setRevision(long revision) {
        this.copyRevision = revision;
    }

    /** With reuse, changed files are sent as deltas against their old content, else in full. */
    public void setReuse(boolean reuse) {
        this.reuse = reuse;
    }

    /**
     * Whether the copy target is committed even when no content changes go with it; otherwise a
     * copy without content changes is not sent.
     */
    public void setConflict(boolean conflict) {
        this.conflict = conflict;
    }

    /** Whether an existing copy target is deleted before the copy. */
    public void setReplace(boolean replace) {
        this.replace = replace;
    }

    /** Whether the copy target is created anew; an existing one is deleted first, as with replace. */
    public void setFresh(boolean fresh) {
        this.fresh = fresh;
    }

    /** The merge info set on the branch directory; null leaves it as it is. */
    public void setMergeInfo(@Nullable MergeInfoSummary mergeInfo) {
        this.mergeInfo = mergeInfo;
    }

    /** Gives the SVN properties of the files that are added. */
    public void setLogFilter(@NotNull PropertyProvider logFilter) {
        this.logFilter = logFilter;
    }

    /**
     * With lenient, only files are checked against the base revision; directories are opened
     * whatever revision they are at.
     */
    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    /** The revision the commit created, -1 when nothing was sent. */
    public long getRevision() {
        return newRevision;
    }

    @Override
    protected void prepare() {
    }

    @Override
    protected void run(SvnProgressMonitor monitor) {
        newRevision = execute(monitor);
    }

    /** Sends the commit; returns the new SVN revision, or -1 when there was nothing to send. */
    public long execute(@NotNull SvnProgressMonitor monitor) throws GitSvnException {
        monitor.checkCancelled();
        if (branch == null && target == null) {
            throw new GitSvnException("Don't know the SVN branch to send the commit to");
        }
        final SVNRepository repository = remote.getRepository();
        changed = false;
        try {
            repository.setLocation(remote.getRootLocation().getUrl(), false);
            final ISVNEditor editor = repository.getCommitEditor(message != null ? message : "", null, false, null);
            try {
                editor.openRoot(-1);
                if (target == null && newCommit == null) {
                    final int depth = openParents(editor, branch.getSvnPath(), dirRevision());
                    editor.deleteEntry(branch.getSvnPath(), force ? -1 : baseRevision);
                    changed = true;
                    closeDirs(editor, depth);
                } else if (target != null) {
                    sendToCopy(editor, monitor);
                } else {
                    final String path = branch.getSvnPath();
                    final int depth = openParents(editor, path, dirRevision());
                    if (!path.isEmpty()) {
                        editor.openDir(path, dirRevision());
                    }
                    sendContent(editor, path, monitor, force ? -1 : baseRevision);
                    if (!path.isEmpty()) {
                        editor.closeDir();
                    }
                    closeDirs(editor, depth);
                }
                editor.closeDir();
                if (!changed) {
                    editor.abortEdit();
                    return -1L;
                }
                final SVNCommitInfo info = editor.closeEdit();
                if (info.getErrorMessage() != null && info.getNewRevision() < 0) {
                    throw new PushCommitException(info.getErrorMessage().getFullMessage());
                }
                return info.getNewRevision();
            } catch (SVNException | IOException | RuntimeException e) {
                try {
                    editor.abortEdit();
                } catch (SVNException abortFailure) {
                    Diagnostics.getLogger().warn("Unable to abort the SVN commit", abortFailure);
                }
                throw e;
            }
        } catch (SVNException e) {
            throw new PushCommitException(e.getMessage());
        } catch (IOException e) {
            throw GitSvnException.wrap(e);
        }
    }

    /**
     * Copies the branch (at the copy revision) to the target, or adds the target as a new
     * directory when there is no branch yet, then sends the change into it.
     */
    private void sendToCopy(@NotNull ISVNEditor editor, @NotNull SvnProgressMonitor monitor) throws SVNException, IOException {
        final String path = target.getSvnPath();
        final int depth = openParents(editor, path, dirRevision());
        if (replace || fresh) {
            editor.deleteEntry(path, -1);
        }
        if (branch != null) {
            final long revision = copyRevision != -1L ? copyRevision : baseRevision;
            editor.addDir(path, "/" + branch.getSvnPath(), revision);
        } else {
            editor.addDir(path, null, -1);
        }
        if (conflict) {
            changed = true;
        }
        sendContent(editor, path, monitor, -1);
        editor.closeDir();
        closeDirs(editor, depth);
    }

    /**
     * Sends the change between the trees, and the merge info, into the opened branch directory.
     */
    private void sendContent(@NotNull ISVNEditor editor, @NotNull String branchPath, @NotNull SvnProgressMonitor monitor,
                             long revision) throws SVNException, IOException {
        if (mergeInfo != null) {
            editor.changeDirProperty(MERGE_INFO, SVNPropertyValue.create(mergeInfo.getMergeInfo().formatRanges()));
            changed = true;
        }
        try (ObjectReader reader = repo.getRepository().newObjectReader()) {
            sendTrees(editor, reader, branchPath, "", GitObjectId.toObjectId(oldCommit), GitObjectId.toObjectId(newCommit), monitor, revision);
        }
    }

    /**
     * Sends the differences of two trees of one directory; a null tree has no entries.
     */
    private void sendTrees(@NotNull ISVNEditor editor, @NotNull ObjectReader reader, @NotNull String branchPath,
                           @NotNull String dir, @Nullable ObjectId oldTree, @Nullable ObjectId newTree,
                           @NotNull SvnProgressMonitor monitor, long revision) throws SVNException, IOException {
        HeadRefResolver newEntries = null;
        try (TreeWalk walk = new TreeWalk(reader)) {
            walk.addTree(treeIterator(reader, oldTree));
            walk.addTree(treeIterator(reader, newTree));
            walk.setRecursive(false);
            walk.setFilter(TreeFilter.ANY_DIFF);
            while (walk.next()) {
                monitor.checkCancelled();
                final String name = walk.getNameString();
                final String relative = dir.isEmpty() ? name : dir + "/" + name;
                final String path = branchPath.isEmpty() ? relative : branchPath + "/" + relative;
                final FileMode oldMode = walk.getFileMode(0);
                final FileMode newMode = walk.getFileMode(1);
                final ObjectId oldId = oldMode == FileMode.MISSING ? null : walk.getObjectId(0);
                final ObjectId newId = newMode == FileMode.MISSING ? null : walk.getObjectId(1);
                // Submodules have no SVN form.
                final boolean oldPresent = oldId != null && oldMode != FileMode.GITLINK;
                final boolean newPresent = newId != null && newMode != FileMode.GITLINK;
                final boolean oldDir = oldMode == FileMode.TREE;
                final boolean newDir = newMode == FileMode.TREE;
                // The fetch keeps svn:ignore in .gitignore: its change goes to the directory's property.
                if (IGNORE_FILE.equals(name) && !oldDir && !newDir) {
                    editor.changeDirProperty(IGNORE, newPresent ? ignoreOf(dir, newTree) : null);
                    changed = true;
                    continue;
                }
                if (oldPresent && (!newPresent || oldDir != newDir)) {
                    editor.deleteEntry(path, revision);
                    changed = true;
                }
                if (!newPresent) {
                    continue;
                }
                if (newDir) {
                    if (oldPresent && oldDir) {
                        editor.openDir(path, lenient ? -1 : revision);
                        sendTrees(editor, reader, branchPath, relative, oldId, newId, monitor, revision);
                    } else {
                        editor.addDir(path, null, -1);
                        changed = true;
                        sendTrees(editor, reader, branchPath, relative, null, newId, monitor, -1);
                    }
                    editor.closeDir();
                    continue;
                }

                final boolean added = !oldPresent || oldDir;
                if (added) {
                    editor.addFile(path, null, -1);
                    if (newEntries == null) {
                        newEntries = new HeadRefResolver();
                        newEntries.load(repo, GitObjectId.fromNonNullId(newTree), false);
                    }
                    final GitTreeEntry entry = newEntries.findEntry(name);
                    if (entry != null) {
                        sendProperties(editor, path, logFilter.getProperties(repo, relative, entry));
                    }
                } else {
                    editor.openFile(path, revision);
                }
                final boolean executable = newMode == FileMode.EXECUTABLE_FILE;
                final boolean symlink = newMode == FileMode.SYMLINK;
                if (added ? executable : executable != (oldMode == FileMode.EXECUTABLE_FILE)) {
                    editor.changeFileProperty(path, EXECUTABLE, executable ? SVNPropertyValue.create("*") : null);
                }
                if (added ? symlink : symlink != (oldMode == FileMode.SYMLINK)) {
                    editor.changeFileProperty(path, SPECIAL, symlink ? SVNPropertyValue.create("*") : null);
                }
                sendText(editor, reader, path, added ? null : oldId, oldMode == FileMode.SYMLINK, newId, symlink);
                changed = true;
            }
        }
    }

    /**
     * The svn:ignore of the directory, read from its .gitignore by the first commit's handler.
     */
    @Nullable
    private SVNPropertyValue ignoreOf(@NotNull String dir, @NotNull ObjectId tree) {
        final BranchBinding binding = branch != null ? branch : target;
        final TreeWalker walker = new TreeWalker(repo, remote, Collections.singletonList(new IgnoreFileHandler(repo, remote, binding)), binding, baseRevision);
        final GitTreeDirectory directory = new GitTreeDirectory(new TreeSource(repo, GitObjectId.fromNonNullId(tree)), walker, dir, false);
        directory.getEntries();
        return (SVNPropertyValue) walker.getProperties(directory, dir).get(IGNORE);
    }

    private void sendProperties(@NotNull ISVNEditor editor, @NotNull String path, @NotNull Map properties) throws SVNException {
        for (Object o : properties.entrySet()) {
            final Map.Entry property = (Map.Entry) o;
            final Object value = property.getValue();
            if (value == null) {
                continue;
            }
            editor.changeFileProperty(path, String.valueOf(property.getKey()),
                value instanceof SVNPropertyValue ? (SVNPropertyValue) value : SVNPropertyValue.create(String.valueOf(value)));
        }
    }

    /**
     * Sends the file content; with reuse and an old content, as a delta against it. A symbolic
     * link is stored in SVN as "link " followed by its target.
     */
    private void sendText(@NotNull ISVNEditor editor, @NotNull ObjectReader reader, @NotNull String path,
                          @Nullable ObjectId oldId, boolean oldSymlink, @NotNull ObjectId newId, boolean symlink)
        throws SVNException, IOException {
        editor.applyTextDelta(path, null);
        final SVNDeltaGenerator generator = new SVNDeltaGenerator();
        final String checksum;
        try (InputStream target = openContent(reader, newId, symlink)) {
            if (reuse && oldId != null) {
                try (InputStream source = openContent(reader, oldId, oldSymlink)) {
                    checksum = generator.sendDelta(path, source, 0, target, editor, true);
                }
            } else {
                checksum = generator.sendDelta(path, target, editor, true);
            }
        }
        editor.closeFile(path, checksum);
    }

    @NotNull
    private static InputStream openContent(@NotNull ObjectReader reader, @NotNull ObjectId id, boolean symlink) throws IOException {
        final InputStream content = reader.open(id, Constants.OBJ_BLOB).openStream();
        if (!symlink) {
            return content;
        }
        return new SequenceInputStream(new ByteArrayInputStream("link ".getBytes(StandardCharsets.UTF_8)), content);
    }

    @NotNull
    private static AbstractTreeIterator treeIterator(@NotNull ObjectReader reader, @Nullable ObjectId tree) throws IOException {
        if (tree == null) {
            return new EmptyTreeIterator();
        }
        final CanonicalTreeParser parser = new CanonicalTreeParser();
        parser.reset(reader, tree);
        return parser;
    }

    private long dirRevision() {
        return force || lenient ? -1 : baseRevision;
    }

    /**
     * Opens the parent directories of the path below the root; returns how many were opened.
     */
    private static int openParents(@NotNull ISVNEditor editor, @NotNull String path, long revision) throws SVNException {
        int depth = 0;
        int slash = path.indexOf('/');
        while (slash > 0) {
            editor.openDir(path.substring(0, slash), revision);
            depth++;
            slash = path.indexOf('/', slash + 1);
        }
        return depth;
    }

    private static void closeDirs(@NotNull ISVNEditor editor, int depth) throws SVNException {
        for (int i = 0; i < depth; i++) {
            editor.closeDir();
        }
    }
}
