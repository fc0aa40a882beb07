package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

/*
 * An editor that forwards the ISVNEditor operations to a delegate;
 * of the branch operations only opening the parents does any work.
 */
public class DelegatingEditor implements ISVNEditor, SvnEditor {
	private final ISVNEditor delegate;

	public DelegatingEditor(ISVNEditor delegate) {
		this.delegate = delegate;
	}

	/**
	 * Does nothing: copies are not forwarded to the underlying ISVNEditor.
	 */
	@Override
	public void addCopy(@NotNull BranchBinding to, @Nullable String fromPath, long fromRevision) {
	}

	/**
	 * Opens each ancestor of the branch path from the top down, then the branch path itself, all
	 * at the same revision.
	 */
	@Override
	public void openParents(@NotNull BranchBinding branch, long revision) {
		String svnPath = branch.getSvnPath();
		// Starting at index 1 skips a leading slash, so "/a/b" opens "/a" and then "/a/b" but
		// never an empty path.
		for (int s = 1; s < svnPath.length(); s++) {
			char c = svnPath.charAt(s);
			// A trailing slash would open the path once without it and then again with it in the
			// final call.
			if (c == '/')
				openDir(svnPath.substring(0, s), revision);
		}
		// Open ourselves, the final branch path component
		openDir(svnPath, revision);
	}

	/**
	 * Flush, checkPath and clear are no-ops here; only openParents does any work among the branch
	 * operations.
	 */
	@Override
	public void flush() {
	}

	@Override
	public void checkPath(@NotNull BranchBinding branch) {
	}

	@Override
	public void targetRevision(long revision) {
		delegate.targetRevision(revision);
	}

	@Override
	public void openRoot(long revision) {
		delegate.openRoot(revision);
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
	public void addDir(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
		delegate.addDir(path, copyFromPath, copyFromRevision);
	}

	@Override
	public void openDir(@NotNull String path, long baseRevision) {
		delegate.openDir(path, baseRevision);
	}

	@Override
	public void changeDirProperty(@NotNull String name, SVNPropertyValue value) {
		delegate.changeDirProperty(name, value);
	}

	@Override
	public void closeDir() {
		delegate.closeDir();
	}

	@Override
	public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
		delegate.addFile(path, copyFromPath, copyFromRevision);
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
	public void closeFile(@NotNull String path, @Nullable String textChecksum) {
		delegate.closeFile(path, textChecksum);
	}

	@Override
	public SVNCommitInfo closeEdit() {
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
	public void clear() {
	}
}
