/*
 * Fans one stream of Subversion editor callbacks out to a list of attached editors while tracking
 * which branch the callbacks currently fall in. Directory adds and opens outside any branch are
 * matched against the branch layout, and a match makes that branch the current node. Until that
 * branch's own closeDir, callbacks are forwarded with a path kept relative to it, while most file
 * and property callbacks outside any branch are dropped. A composite path filter decides which
 * paths inside a branch are excluded; an excluded entry enters a skip state that its matching
 * close leaves. Forwarded calls use one editor order, while reset and the close calls use a
 * separate closing order shaped by addEditor and insertEditor.
 */
package norterex;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public class EditorMultiplexer implements SvnEditor {
	/**
	 * Editors that receive forwarded calls, in the order they were attached by addEditor or
	 * insertEditor.
	 */
	private final List editors;
	/**
	 * The same editors in the order used by reset, closeDir, closeFile and closeEdit; insertEditor
	 * can place an editor ahead of earlier ones here.
	 */
	private final List closingEditors;

	private final CompositePathFilter skipTracker;
	private final SvnRemote repositoryProvider;
	private final SvnProgressMonitor reporter;
	private RevisionCache contextProvider;

	/**
	 * Position in closingEditors where the next insertEditor goes; -1 means it is recomputed from
	 * the list size, which addEditor forces.
	 */
	private int insertIndex;
	/**
	 * Branch the current callbacks belong to, or null between branches; most callbacks do nothing
	 * while it is null.
	 */
	private BranchBinding currentNode;
	/**
	 * Number of forwarded directory levels opened inside currentNode; a closeDir seen at depth 0
	 * closes the branch top itself through reset.
	 */
	private int depth;
	private final SvnBranchLayout nodeLookup;
	/**
	 * Whether the layout root has been added once; later openRoot calls open it instead of adding
	 * it again.
	 */
	private boolean rootOpened;
	/**
	 * Path of the current directory or file relative to the branch top, extended by each add or
	 * open and trimmed by each close; empty at the branch top.
	 */
	private String currentPath;
	private long revision;
	/**
	 * Session opened lazily by getRepository and closed in finish.
	 */
	private SVNRepository repository;
	/**
	 * Revision in which deleteEntry looks up the kind of a deleted path; set only through
	 * setBaseRevision.
	 */
	private long baseRevision;

	public EditorMultiplexer(SvnRemote repositoryProvider, SvnBranchLayout nodeLookup, SvnProgressMonitor reporter, RevisionCache contextProvider) {
		this.repositoryProvider = repositoryProvider;
		this.reporter = reporter;
		this.contextProvider = contextProvider;
		this.editors = new ArrayList();
		this.closingEditors = new ArrayList();
		this.nodeLookup = nodeLookup;
		this.currentNode = null;
		this.depth = 0;
		this.insertIndex = -1;
		this.rootOpened = false;
		this.skipTracker = new CompositePathFilter();
	}

	@Override
	public void addNode(@NotNull BranchBinding node, @Nullable String copyFromPath, long copyFromRevision) {
		this.reporter.checkCancelled();
		// Entering a branch starts a new relative path and depth, discarding whatever the previous
		// branch left.
		this.currentNode = node;
		this.depth = 0;
		this.currentPath = "";

		for(SvnEditor editor : (List<SvnEditor>) editors) {
			editor.addNode(node, copyFromPath, copyFromRevision);
		}

	}

	@Override
	public void openNode(@NotNull BranchBinding node, long actualParentRevision) {
		this.reporter.checkCancelled();
		this.currentNode = node;
		this.depth = 0;
		this.currentPath = "";

		for(SvnEditor editor : (List<SvnEditor>) editors) {
			editor.openNode(node, actualParentRevision);
		}

	}

	@Override
	public void reset() {
		this.reporter.checkCancelled();

		// Resets go through closingEditors so they follow the same order as the other close calls;
		// clearing currentNode afterwards leaves later calls outside any branch until a new one is
		// entered.
		for(SvnEditor editor : (List<SvnEditor>) closingEditors) {
			editor.reset();
		}

		this.currentPath = "";
		this.currentNode = null;
	}

	@Override
	public void closeNode(@NotNull BranchBinding node) {
		this.reporter.checkCancelled();

		// Unlike the other close calls, closing a node uses the forwarding order.
		for(SvnEditor editor : (List<SvnEditor>) editors) {
			editor.closeNode(node);
		}

		this.currentPath = "";
		this.currentNode = null;
	}

	@Override
	public void targetRevision(long revision) {
		this.reporter.checkCancelled();
		this.revision = revision;

		for(SvnEditor editor : (List<SvnEditor>) editors) {
			editor.targetRevision(revision);
		}

	}

	@Override
	public void openRoot(long revision) {
		this.reporter.checkCancelled();
		// The branch bound to the empty ref is the layout root; without one the call is neither
		// handled nor forwarded.
		BranchBinding node = this.nodeLookup.findBranchByRef("");
		if(node == null) {
			return;
		}

		if(!this.rootOpened) {
			this.rootOpened = true;
			this.addNode(node, (String)null, -1L);
		} else {
			this.openNode(node, revision);
		}

		for(SvnEditor editor : (List<SvnEditor>) editors) {
			editor.openRoot(revision);
		}

	}

	@Override
	public void deleteEntry(@NotNull String path, long revision) {
		this.reporter.checkCancelled();
		// Progress is reported before any filtering, so ignored deletes still appear, flagged by
		// whether a branch is current.
		this.reporter.reportProgress(this.revision, path, this.currentNode != null, SvnProgressMessage.DELETED, this.contextProvider.getReceivedBytes());
		if(this.skipTracker.isSkipping()) {
			return;
		}

		if(this.currentNode != null) {
			// Only the deleted entry's last segment is joined onto currentPath, e.g. currentPath
			// "src" with path "trunk/src/a.txt" gives "src/a.txt".
			String childPath = PathUtils.joinPath(this.currentPath, PathUtils.lastSegment(path));
			if(this.skipTracker.excludesDir(this.currentNode, childPath, false)) {
				return;
			}

			// A path matched only by the file filter may be a directory, so its kind is read from
			// the repository at baseRevision; only a file is dropped, a directory deletion still
			// goes through.
			if(this.skipTracker.excludesFile(this.currentNode, childPath, false)) {
				SVNNodeKind kind = this.checkNodeKind(path, this.baseRevision);
				if(kind == SVNNodeKind.FILE) {
					return;
				}
			}
		}

		// Outside any branch a delete matters only when it removes a whole branch, which is then
		// closed.
		if(this.currentNode == null) {
			BranchBinding node = this.nodeLookup.findBranchByRef(path);
			if(node != null) {
				this.closeNode(node);
			}

		} else {
			for(SvnEditor editor : (List<SvnEditor>) editors) {
				editor.deleteEntry(path, revision);
			}

		}
	}

	@Override
	public void absentDir(@NotNull String path) {
		Diagnostics.getLogger().warn("Absent dir: " + path);
		this.reporter.checkCancelled();

		for(SvnEditor editor : (List<SvnEditor>) editors) {
			editor.absentDir(path);
		}

	}

	@Override
	public void absentFile(@NotNull String path) {
		Diagnostics.getLogger().warn("Absent file: " + path);
		this.reporter.checkCancelled();

		for(SvnEditor editor : (List<SvnEditor>) editors) {
			editor.absentFile(path);
		}

	}

	@Override
	public void addDir(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
		this.reporter.checkCancelled();
		// Outside a branch a new directory either is a branch top, which becomes currentNode, or
		// is ignored.
		if(this.currentNode == null) {
			BranchBinding targetBranch = this.nodeLookup.findBranchByRef(path);
			this.reporter.reportProgress(this.revision, path, targetBranch != null, SvnProgressMessage.ADDING_DIRECTORY_COPY, this.contextProvider.getReceivedBytes());
			if(targetBranch != null) {
				this.addNode(targetBranch, copyFromPath, copyFromRevision);
				this.depth = 0;
			}

		} else {
			if(copyFromPath != null) {
				Diagnostics.getLogger().info("addDir is called with path=" + path + ", copyFromPath=" + copyFromPath + ", copyFromRevision=" + copyFromRevision);
			}

			// currentPath is extended even for a skipped directory so the matching closeDir can
			// trim it again.
			this.currentPath = PathUtils.joinPath(this.currentPath, PathUtils.lastSegment(path));
			if(!this.skipTracker.isSkipping() && !this.skipTracker.excludesDir(this.currentNode, this.currentPath, false)) {
				for(SvnEditor editor : (List<SvnEditor>) editors) {
					editor.addDir(path, copyFromPath, copyFromRevision);
				}

				// Depth counts only forwarded levels; a skipped level instead raises the skip
				// tracker's nesting, which closeDir undoes.
				++this.depth;
			} else {
				this.skipTracker.enterSkipped();
			}
		}
	}

	@Override
	public void openDir(@NotNull String path, long revision) {
		this.reporter.checkCancelled();
		if(this.currentNode == null) {
			BranchBinding targetBranch = this.nodeLookup.findBranchByRef(path);
			this.reporter.reportProgress(this.revision, path, targetBranch != null, SvnProgressMessage.OPENING_DIRECTORY_COPY, this.contextProvider.getReceivedBytes());
			if(targetBranch != null) {
				this.openNode(targetBranch, revision);
				this.depth = 0;
			}

		} else {
			this.currentPath = PathUtils.joinPath(this.currentPath, PathUtils.lastSegment(path));
			if(!this.skipTracker.isSkipping() && !this.skipTracker.excludesDir(this.currentNode, this.currentPath, false)) {
				for(SvnEditor editor : (List<SvnEditor>) editors) {
					editor.openDir(path, revision);
				}

				++this.depth;
			} else {
				this.skipTracker.enterSkipped();
			}
		}
	}

	@Override
	public void changeDirProperty(@NotNull String propertyName, SVNPropertyValue propertyValue) {
		this.reporter.checkCancelled();
		if(this.currentNode == null) {
			return;
		}

		// Properties PathFilter treats as special reach the editors even on a directory the file
		// filter excludes; inside a skipped subtree nothing is forwarded.
		if(!this.skipTracker.isSkipping() && (PathFilter.isSpecialProperty(propertyName) || !this.skipTracker.excludesFile(this.currentNode, this.currentPath, false))) {
			for(SvnEditor editor : (List<SvnEditor>) editors) {
				editor.changeDirProperty(propertyName, propertyValue);
			}
		}
	}

	@Override
	public void closeDir() throws EditorException {
		this.reporter.checkCancelled();
		if(this.currentNode == null) {
			return;
		}

		this.currentPath = PathUtils.parentOf(this.currentPath);
		// The order matters: a skipped level ends its skip, depth 0 means the branch top is
		// closing, otherwise one forwarded level closes. After adding a branch top and two
		// forwarded subdirectories depth is 2; two closeDir calls bring it to 0 and the third
		// resets.
		if(this.skipTracker.isSkipping()) {
			this.skipTracker.leaveSkipped();
		} else if(this.depth == 0) {
			this.reset();
		} else {
			for(SvnEditor editor : (List<SvnEditor>) closingEditors) {
				editor.closeDir();
			}

			--this.depth;
		}
	}

	@Override
	public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
		this.reporter.checkCancelled();
		this.reporter.reportProgress(this.revision, path, this.currentNode != null, SvnProgressMessage.ADDING_FILE_COPY, this.contextProvider.getReceivedBytes());
		if(this.currentNode == null) {
			return;
		}

		this.currentPath = PathUtils.joinPath(this.currentPath, PathUtils.lastSegment(path));
		// Files use the file filter with the flag set to true; an excluded file stays in the skip
		// state until its closeFile.
		if(!this.skipTracker.isSkipping() && !this.skipTracker.excludesFile(this.currentNode, this.currentPath, true)) {
			for(SvnEditor editor : (List<SvnEditor>) editors) {
				editor.addFile(path, copyFromPath, copyFromRevision);
			}

		} else {
			this.skipTracker.enterSkipped();
		}
	}

	@Override
	public void openFile(@NotNull String path, long revision) {
		this.reporter.checkCancelled();
		this.reporter.reportProgress(this.revision, path, this.currentNode != null, SvnProgressMessage.OPENING_FILE_COPY, this.contextProvider.getReceivedBytes());
		if(this.currentNode == null) {
			return;
		}

		this.currentPath = PathUtils.joinPath(this.currentPath, PathUtils.lastSegment(path));
		if(!this.skipTracker.isSkipping() && !this.skipTracker.excludesFile(this.currentNode, this.currentPath, true)) {
			for(SvnEditor editor : (List<SvnEditor>) editors) {
				editor.openFile(path, revision);
			}

		} else {
			this.skipTracker.enterSkipped();
		}
	}

	@Override
	public void changeFileProperty(@NotNull String path, @NotNull String name, SVNPropertyValue value) {
		this.reporter.checkCancelled();
		this.reporter.reportProgress(this.revision, path, this.currentNode != null, SvnProgressMessage.CHANGING_PROPERTIES, this.contextProvider.getReceivedBytes());
		if(this.currentNode == null) {
			return;
		}

		// No filter check here; exclusion was already decided by addFile or openFile through the
		// skip state.
		if(this.skipTracker.isSkipping()) {
			return;
		}

		for(SvnEditor editor : (List<SvnEditor>) editors) {
			editor.changeFileProperty(path, name, value);
		}

	}

	@Override
	public void closeFile(@NotNull String path, @Nullable String textChecksum) throws EditorException {
		this.reporter.checkCancelled();
		if(this.currentNode == null) {
			return;
		}

		// The path is trimmed before the skip check so it stays in step whether or not the file
		// was skipped.
		this.currentPath = PathUtils.parentOf(this.currentPath);
		if(this.skipTracker.isSkipping()) {
			this.skipTracker.leaveSkipped();
		} else {
			for(SvnEditor editor : (List<SvnEditor>) closingEditors) {
				editor.closeFile(path, textChecksum);
			}

		}
	}

	@Override
	public SVNCommitInfo closeEdit() throws EditorException {
		this.reporter.checkCancelled();
		SVNCommitInfo info = null;

		// Every closing editor is closed; the result is the last non-null commit info in closing
		// order, or null if none gave one.
		for(SvnEditor editor : (List<SvnEditor>) closingEditors) {
			SVNCommitInfo info1 = editor.closeEdit();
			if(info1 != null) {
				info = info1;
			}
		}

		return info;
	}

	@Override
	public void abortEdit() {
		this.reporter.checkCancelled();

		for(SvnEditor editor : (List<SvnEditor>) editors) {
			editor.abortEdit();
		}

	}

	@Override
	public void applyTextDelta(@NotNull String path, String baseChecksum) {
		this.reporter.checkCancelled();
		this.reporter.reportProgress(this.revision, path, this.currentNode != null, SvnProgressMessage.RECEIVING_DELTA, this.contextProvider.getReceivedBytes());
		if(this.currentNode == null) {
			return;
		}

		if(this.skipTracker.isSkipping()) {
			return;
		}

		for(SvnEditor editor : (List<SvnEditor>) editors) {
			editor.applyTextDelta(path, baseChecksum);
		}

	}

	@Override
	public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow diffWindow) {
		this.reporter.checkCancelled();
		OutputStream stream = null;
		if(this.currentNode == null) {
			return null;
		}

		if(this.skipTracker.isSkipping()) {
			return null;
		}

		// Every editor receives the window, but only the last non-null stream is returned to the
		// caller.
		for(SvnEditor editor : (List<SvnEditor>) editors) {
			OutputStream stream1 = editor.textDeltaChunk(path, diffWindow);
			if(stream1 != null) {
				stream = stream1;
			}
		}

		return stream;
	}

	@Override
	public void textDeltaEnd(@NotNull String path) {
		this.reporter.checkCancelled();
		if(this.currentNode == null) {
			return;
		}

		if(this.skipTracker.isSkipping()) {
			return;
		}

		for(SvnEditor editor : (List<SvnEditor>) editors) {
			editor.textDeltaEnd(path);
		}
	}

	@Override
	public void finish() {
		for(SvnEditor editor : (List<SvnEditor>) editors) {
			editor.finish();
		}

		// The session exists only if a deleteEntry needed a node-kind lookup.
		if(this.repository != null) {
			this.repository.closeSession();
		}

	}

	public void setRootOpened(boolean rootOpened) {
		this.rootOpened = rootOpened;
	}

	/**
	 * Adds the filter to the skip tracker and returns whatever addFilter reports.
	 */
	public boolean isSkipped(PathFilter filter) {
		return this.skipTracker.addFilter(filter);
	}

	public CompositePathFilter getSkipTracker() {
		return this.skipTracker;
	}

	public void addEditor(SvnEditor editor) {
		// Appending to both lists makes this editor close last for now; resetting insertIndex
		// makes the next insertEditor go just before it.
		this.editors.add(editor);
		this.closingEditors.add(editor);
		this.insertIndex = -1;
	}

	public void insertEditor(SvnEditor editor) {
		// Forwards in arrival order, but closes ahead of the most recently added editor. For
		// example, close list [A, B] plus inserts X and Y gives [A, X, Y, B], since insertIndex
		// starts at 1 and advances after each insert.
		this.editors.add(editor);
		if(this.closingEditors.size() == 0) {
			this.closingEditors.add(editor);
		} else {
			// inserted editors are closed before the editor that was last added via addEditor
			if(this.insertIndex == -1) {
				this.insertIndex = this.closingEditors.size() - 1;
			}

			this.closingEditors.add(this.insertIndex, editor);
			++this.insertIndex;
		}

	}

	private SVNRepository getRepository() {
		if(this.repository == null) {
			this.repository = this.repositoryProvider.getRepositoryUnchecked();
		}

		return this.repository;
	}

	/**
	 * SneakyThrows lets checked exceptions from checkPath propagate without being declared.
	 */
	@SneakyThrows
	private SVNNodeKind checkNodeKind(String source, long revision) {
		return this.getRepository().checkPath(source, revision);
	}

	public void setBaseRevision(long baseRevision) {
		this.baseRevision = baseRevision;
	}
}
