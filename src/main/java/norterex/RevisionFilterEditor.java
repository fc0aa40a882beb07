/*
 * Sits in front of another SvnEditor and passes every call through, except that openRoot and
 * openDir may have their base revision replaced by -1 before forwarding. The replacement depends
 * on the set filled through addKnownPath and addKnownDir. It also depends on the base path, the
 * absolute-path flag and the ignore path set through the setters. All of these must be in place
 * before the edit reaches those opens. Files keep their revision.
 */
package norterex;

import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

/*
 * A filter editor that drops the base revision of opened directories
 * that are not in the list of known paths.
 */
public class RevisionFilterEditor implements SvnEditor {
	private final SvnEditor delegate;
	/**
	 * Holds the parents of registered paths, not the paths themselves; resolveRevision compares
	 * full directory paths against it.
	 */
	private final Set knownPaths;
	/**
	 * Prefix joined to relative paths; null counts as an empty prefix.
	 */
	private String basePath;
	/**
	 * When true, incoming paths are looked up as given and basePath is ignored.
	 */
	private boolean pathsAbsolute;
	/**
	 * Null disables the bypass in resolveRevision.
	 */
	private String ignorePath;

	public RevisionFilterEditor(SvnEditor delegate) {
		this.delegate = delegate;
		knownPaths = new HashSet();
	}

	public void addKnownPath(String path) {
		// Both add methods store PathUtils.parentOf of their argument, so registering a file or a
		// directory marks the directory that contains it as known.
		knownPaths.add(PathUtils.parentOf(path));
	}

	public void addKnownDir(String dirPath) {
		knownPaths.add(PathUtils.parentOf(dirPath));
	}

	@Override
	public void addNode(@NotNull BranchBinding to, @Nullable String fromPath, long fromRevision) {
		delegate.addNode(to, fromPath, fromRevision);
	}

	@Override
	public void closeDir() throws EditorException {
		delegate.closeDir();
	}

	@Override
	public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow diffWindow) {
		return delegate.textDeltaChunk(path, diffWindow);
	}

	@Override
	public void closeFile(@NotNull String path, @Nullable String textChecksum) throws EditorException {
		delegate.closeFile(path, textChecksum);
	}

	@Override
	public void deleteEntry(@NotNull String path, long revision) {
		delegate.deleteEntry(path, revision);
	}

	@Override
	public void absentFile(@NotNull String path) {
		delegate.absentFile(path);
	}

	@Override
	public void changeFileProperty(@NotNull String path, @NotNull String propertyName, @Nullable SVNPropertyValue propertyValue) {
		delegate.changeFileProperty(path, propertyName, propertyValue);
	}

	@Override
	public void openDir(@NotNull String path, long revision) {
		// Only the base revision changes; the path itself reaches the delegate as given.
		long baseRevision = resolveRevision(path, revision);
		delegate.openDir(path, baseRevision);
	}

	@Override
	public SVNCommitInfo closeEdit() throws EditorException {
		return delegate.closeEdit();
	}

	@Override
	public void openFile(@NotNull String path, long revision) {
		delegate.openFile(path, revision);
	}

	@Override
	public void targetRevision(long revision) {
		delegate.targetRevision(revision);
	}

	@Override
	public void closeNode(@NotNull BranchBinding branch) {
		delegate.closeNode(branch);
	}

	@Override
	public void textDeltaEnd(@NotNull String path) {
		delegate.textDeltaEnd(path);
	}

	@Override
	public void openNode(@NotNull BranchBinding branch, long revision) {
		delegate.openNode(branch, revision);
	}

	@Override
	public void openRoot(long revision) {
		// The root is looked up as the empty path, joined to basePath unless paths are absolute.
		long baseRevision = resolveRevision("", revision);
		delegate.openRoot(baseRevision);
	}

	@Override
	public void reset() {
		delegate.reset();
	}

	@Override
	public void addFile(@NotNull String path, @Nullable String fromPath, long fromRevision) {
		delegate.addFile(path, fromPath, fromRevision);
	}

	@Override
	public void changeDirProperty(@NotNull String path, @Nullable SVNPropertyValue propertyValue) {
		delegate.changeDirProperty(path, propertyValue);
	}

	@Override
	public void finish() {
		delegate.finish();
	}

	@Override
	public void applyTextDelta(@NotNull String path, @Nullable String baseChecksum) {
		delegate.applyTextDelta(path, baseChecksum);
	}

	@Override
	public void absentDir(@NotNull String path) {
		delegate.absentDir(path);
	}

	@Override
	public void abortEdit() {
		delegate.abortEdit();
	}

	@Override
	public void addDir(@NotNull String path, @Nullable String fromPath, long fromRevision) {
		delegate.addDir(path, fromPath, fromRevision);
	}

	// Paths below the ignore path keep their revision; other unknown paths get -1
	private long resolveRevision(String path, long revision) {
		// Example: with basePath "/trunk" and relative paths, openDir("src", 7) looks up the join
		// of the two. The revision 7 survives only if that join is a stored parent or lies under
		// ignorePath.
		String fullPath = pathsAbsolute ? path : PathUtils.joinPath(basePath == null ? "" : basePath, path);
		if (ignorePath != null && PathUtils.isPrefixPath(fullPath, ignorePath, false))
			return revision;
		// An incoming -1 stays -1 either way, so the set lookup matters only for real revisions.
		if (revision == -1 || !knownPaths.contains(fullPath))
			return -1;
		else
			return revision;
	}
	public void setBasePath(String path) {
		basePath = path;
	}
	public void setPathsAbsolute(boolean absolute) {
		pathsAbsolute = absolute;
	}
	public void setIgnorePath(String path) {
		ignorePath = path;
	}
}
