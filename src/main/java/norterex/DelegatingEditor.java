/*
 * Adapts a plain SVNKit ISVNEditor to the SvnEditor interface, so code that drives an SvnEditor
 * can write into it. Every ISVNEditor call goes straight to the wrapped editor. Lombok's
 * @SneakyThrows lets the wrapped editor's checked SVNException escape without being declared. Of
 * the branch calls, openNode turns a branch path into one openDir for each ancestor and then one
 * for the branch itself. addNode, closeNode, reset and finish leave the delegate untouched.
 */
package norterex;

import lombok.SneakyThrows;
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
	/**
	 * Wrapped editor that receives every forwarded call; it is fixed at construction.
	 */
	private final ISVNEditor delegate;

	public DelegatingEditor(ISVNEditor delegate) {
		this.delegate = delegate;
	}

	@Override
	public void addNode(@NotNull BranchBinding to, @Nullable String fromPath, long fromRevision) {
	}

	@Override
	public void openNode(@NotNull BranchBinding branch, long revision) {
		String svnPath = branch.getSvnPath();
		// Each prefix that ends just before a '/' is opened in order, outermost first, so the
		// delegate sees parents before children, and every ancestor gets the branch's revision.
		// The loop starts at index 1 so a leading '/' never yields an empty path. Example:
		// "/trunk/lib" opens "/trunk" when s=6, then the full path after the loop.
		for (int s = 1; s < svnPath.length(); s++) {
			char c = svnPath.charAt(s);
			if (c == '/')
				openDir(svnPath.substring(0, s), revision);
		}
		// Open ourselves, the final branch path component
		openDir(svnPath, revision);
	}

	/**
	 * reset, closeNode and finish are no-ops here; only openNode does any work among the branch
	 * operations.
	 */
	@Override
	public void reset() {
	}

	@Override
	public void closeNode(@NotNull BranchBinding branch) {
	}

	@Override
	@SneakyThrows
	public void targetRevision(long revision) {
		delegate.targetRevision(revision);
	}

	@Override
	@SneakyThrows
	public void openRoot(long revision) {
		delegate.openRoot(revision);
	}

	@Override
	@SneakyThrows
	public void deleteEntry(@NotNull String path, long revision) {
		delegate.deleteEntry(path, revision);
	}

	@Override
	@SneakyThrows
	public void absentDir(@NotNull String path) {
		delegate.absentDir(path);
	}

	@Override
	@SneakyThrows
	public void absentFile(@NotNull String path) {
		delegate.absentFile(path);
	}

	@Override
	@SneakyThrows
	public void addDir(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
		delegate.addDir(path, copyFromPath, copyFromRevision);
	}

	/**
	 * Also reached from openNode for each ancestor, so the delegate sees those opens as ordinary
	 * openDir calls.
	 */
	@Override
	@SneakyThrows
	public void openDir(@NotNull String path, long baseRevision) {
		delegate.openDir(path, baseRevision);
	}

	@Override
	@SneakyThrows
	public void changeDirProperty(@NotNull String name, SVNPropertyValue value) {
		delegate.changeDirProperty(name, value);
	}

	@Override
	@SneakyThrows
	public void closeDir() {
		delegate.closeDir();
	}

	@Override
	@SneakyThrows
	public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
		delegate.addFile(path, copyFromPath, copyFromRevision);
	}

	@Override
	@SneakyThrows
	public void openFile(@NotNull String path, long baseRevision) {
		delegate.openFile(path, baseRevision);
	}

	@Override
	@SneakyThrows
	public void changeFileProperty(@NotNull String path, @NotNull String name, SVNPropertyValue value) {
		delegate.changeFileProperty(path, name, value);
	}

	@Override
	@SneakyThrows
	public void closeFile(@NotNull String path, @Nullable String textChecksum) {
		delegate.closeFile(path, textChecksum);
	}

	/**
	 * Returns the delegate's commit info unchanged.
	 */
	@Override
	@SneakyThrows
	public SVNCommitInfo closeEdit() {
		return delegate.closeEdit();
	}

	@Override
	@SneakyThrows
	public void abortEdit() {
		delegate.abortEdit();
	}

	@Override
	@SneakyThrows
	public void applyTextDelta(@NotNull String path, String baseChecksum) {
		delegate.applyTextDelta(path, baseChecksum);
	}

	/**
	 * The caller writes window data straight into the delegate's stream; nothing wraps it here.
	 */
	@Override
	@SneakyThrows
	public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow diffWindow) {
		return delegate.textDeltaChunk(path, diffWindow);
	}

	@Override
	@SneakyThrows
	public void textDeltaEnd(@NotNull String path) {
		delegate.textDeltaEnd(path);
	}

	@Override
	public void finish() {
	}
}
