/*
 * Passes SvnEditor calls to another SvnEditor while rewriting the copy sources of added nodes,
 * directories and files. A non-null copy source must lie under the configured prefix; if it does
 * not, Checks.require is given a message naming both paths. A source that passes is rewritten with
 * PathUtils.relativize against that prefix. Target paths, revisions and all other calls pass
 * through unchanged, including the branch calls and reset/finish.
 */
package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public class PathPrefixEditor implements SvnEditor {
    /**
     * Path that every copy source must sit under; only copy sources are compared against it.
     */
    private final String prefix;
    /**
     * Downstream editor that receives every call, with copy sources rewritten.
     */
    private final SvnEditor delegate;

    @Override
    public void addNode(@NotNull BranchBinding to, @Nullable String fromPath, long revision) {
        // A null source means a plain add without history, so it skips the check and reaches the
        // delegate as null.
        if (fromPath != null) {
            // The third argument to isPrefixPath is false in all three add methods, so branch,
            // directory and file copies are held to one rule.
            Checks.require(PathUtils.isPrefixPath(fromPath, prefix, false), (new StringBuilder()).append("Copy-from path ").append(fromPath).append(" is not a child of an url prefix ").append(prefix).toString());
            // The parameter is reassigned, so the delegate receives only the relativized form and
            // never the original source.
            fromPath = PathUtils.relativize(prefix, fromPath);
        }
        delegate.addNode(to, fromPath, revision);
    }

    @Override
    public void targetRevision(long revision) {
        delegate.targetRevision(revision);
    }

    @Override
    public void openRoot(long baseRevision) {
        delegate.openRoot(baseRevision);
    }

    @Override
    public void deleteEntry(@NotNull String path, long revision) {
        delegate.deleteEntry(path, revision);
    }

    @Override
    public void absentDir(@NotNull String path) {
        delegate.absentDir(path);
    }

    @Override
    public void absentFile(@NotNull String path) {
        delegate.absentFile(path);
    }

    @Override
    public void addDir(@NotNull String path, @Nullable String from, long baseRevision) {
        // Same check and rewrite as addNode; the new directory's own path is not touched.
        if (from != null) {
            Checks.require(PathUtils.isPrefixPath(from, prefix, false), (new StringBuilder()).append("Copy-from path ").append(from).append(" is not a child of an url prefix ").append(prefix).toString());
            from = PathUtils.relativize(prefix, from);
        }
        delegate.addDir(path, from, baseRevision);
    }

    @Override
    public void openDir(@NotNull String path, long baseRevision) {
        delegate.openDir(path, baseRevision);
    }

    @Override
    public void changeDirProperty(@NotNull String name, SVNPropertyValue value) {
        delegate.changeDirProperty(name, value);
    }

    /**
     * EditorException from the delegate propagates as declared, and the same holds for closeFile
     * and closeEdit.
     */
    @Override
    public void closeDir() throws EditorException {
        delegate.closeDir();
    }

    @Override
    public void addFile(@NotNull String path, @Nullable String copyFrom, long baseRevision) {
        // Same rewrite for file copies; baseRevision is the copy-from revision and passes through
        // as given.
        if (copyFrom != null) {
            Checks.require(PathUtils.isPrefixPath(copyFrom, prefix, false), (new StringBuilder()).append("Copy-from path ").append(copyFrom).append(" is not a child of an url prefix ").append(prefix).toString());
            copyFrom = PathUtils.relativize(prefix, copyFrom);
        }
        delegate.addFile(path, copyFrom, baseRevision);
    }

    @Override
    public void openFile(@NotNull String path, long baseRevision) {
        delegate.openFile(path, baseRevision);
    }

    @Override
    public void changeFileProperty(@NotNull String path, @NotNull String name, SVNPropertyValue value) {
        delegate.changeFileProperty(path, name, value);
    }

    @Override
    public void closeFile(@NotNull String path, @Nullable String textChecksum) throws EditorException {
        delegate.closeFile(path, textChecksum);
    }

    @Override
    public SVNCommitInfo closeEdit() throws EditorException {
        return delegate.closeEdit();
    }

    @Override
    public void abortEdit() {
        delegate.abortEdit();
    }

    @Override
    public void applyTextDelta(@NotNull String path, String baseChecksum) {
        delegate.applyTextDelta(path, baseChecksum);
    }

    @Override
    public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow diffWindow) {
        return delegate.textDeltaChunk(path, diffWindow);
    }

    @Override
    public void textDeltaEnd(@NotNull String path) {
        delegate.textDeltaEnd(path);
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public void finish() {
        delegate.finish();
    }

    /**
     * Takes the delegate first, then the prefix; neither is checked for null here.
     */
    public PathPrefixEditor(SvnEditor delegate, String prefix) {
        this.prefix = prefix;
        this.delegate = delegate;
    }

    @Override
    public void openNode(@NotNull BranchBinding branch, long revision) {
        delegate.openNode(branch, revision);
    }

    @Override
    public void closeNode(@NotNull BranchBinding branch) {
        delegate.closeNode(branch);
    }
}
