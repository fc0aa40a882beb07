/*
 * Rebuilds the full content of each file in a Subversion edit and hands it to a ChangeVisitor. The
 * base for each file is empty for a plain add, the copy source loaded through TreeEntryLoader for
 * a copied add, or the visitor's current base for an opened file. Text delta windows are applied
 * to that base through an SVNDeltaProcessor into a MemoryBuffer, and closeFile checks checksums
 * before writing the buffer, or writes the base's object reference instead when no delta arrived.
 * A file opened while the visitor has no current entry is skipped until its close, and a system
 * property enables logging and byte dumping for one chosen path.
 */
package norterex;

import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDeltaProcessor;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public class FileContentEditor extends AbstractSvnEditor {
	private final ChangeVisitor contentSink;
	private final GitSvnRepository editorContext;
	private final SvnRemote repositoryProvider;
	private final SVNDeltaProcessor deltaProcessor;
	/**
	 * These four flags are only passed on to TreeEntryLoader when a copy source is loaded.
	 */
	private final boolean preferCopies;
	private final boolean withDelta;
	private final boolean withChecksum;
	private final boolean recursive;
	private final SvnProgressMonitor reporter;
	private final RevisionCache contextProvider;
	/**
	 * Base content of the file in progress, the source the delta is applied to.
	 */
	private BaseContent currentHandler;
	private MemoryBuffer contentBuffer;
	private boolean hasDelta;
	/**
	 * True only for a copied add that has had no delta yet; hasTextDelta combines it with
	 * hasDelta.
	 */
	private boolean isCopy;
	private boolean skipFile;
	/**
	 * Checksum of the rebuilt content, from textDeltaEnd or, when no delta arrived, from the base.
	 */
	private String resultChecksum;
	/**
	 * Checksum the server reported for the delta's base, compared in verifyFile with the base
	 * handler's own checksum.
	 */
	private String baseChecksum;
	private long revision;
	private String computedChecksum;
	private final PathFilter pathFilter;

	public FileContentEditor(ChangeVisitor contentSink, GitSvnRepository editorContext, SvnRemote repositoryProvider, PathFilter pathFilter, SvnProgressMonitor reporter, RevisionCache contextProvider, boolean recursive, boolean preferCopies, boolean withDelta, boolean withChecksum) {
		this.contentSink = contentSink;
		this.editorContext = editorContext;
		this.repositoryProvider = repositoryProvider;
		this.pathFilter = pathFilter;
		this.reporter = reporter;
		this.contextProvider = contextProvider;
		this.recursive = recursive;
		this.preferCopies = preferCopies;
		this.withDelta = withDelta;
		this.withChecksum = withChecksum;
		this.deltaProcessor = new SVNDeltaProcessor();
		this.resultChecksum = null;
		this.baseChecksum = null;
	}

	@Override
	public void targetRevision(long revision) {
		this.revision = revision;
	}

	@Override
	public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
		// Checksums from the previous file are cleared so verification never compares against
		// stale values.
		this.baseChecksum = null;
		this.computedChecksum = null;
		if(!this.hasCopyPath(copyFromPath)) {
			this.currentHandler = this.emptyHandler();
			this.isCopy = false;
		} else {
			copyFromPath = Diagnostics.notNull(copyFromPath);
			// The copied entry is placed under the branch enclosing the new path and named after
			// the new path's last segment.
			this.currentHandler = this.createHandler(this.repositoryProvider.getConfig().getLayout().findEnclosingBranch(path), PathUtils.lastSegment(path), copyFromPath, copyFromRevision);
			this.isCopy = true;
		}

		this.contentBuffer = new MemoryBuffer();
		// An added file has no delta until one arrives, so with no copy source
		// its empty base is copied into the buffer and checksummed.
		this.hasDelta = false;
		this.logAdded(path, copyFromPath, copyFromRevision);
		this.contextProvider.startFile();
		this.skipFile = false;
	}

	@Override
	public void openFile(@NotNull String path, long revision) {
		this.baseChecksum = null;
		this.computedChecksum = null;
		// With no current entry in the visitor there is nothing to patch; skipFile makes the other
		// calls for this file return early or assert.
		this.skipFile = this.contentSink.getCurrentEntry() == null;
		if(this.skipFile) {
			return;
		}

		this.currentHandler = this.takeHandler();
		this.contentBuffer = new MemoryBuffer();
		this.hasDelta = false;
		this.isCopy = false;
		this.logOpened(path);
		this.contextProvider.startFile();
	}

	@Override
	public void closeFile(@NotNull String path, @Nullable String expectedChecksum) throws EditorException {
		if(this.skipFile) {
			return;
		}

		this.logClosed(path, expectedChecksum);

		try {
			// Without a text delta, a base carrying an object reference is written as that
			// reference unverified; otherwise the base stream is copied into the buffer when no
			// delta came, and the buffer is verified and written.
			boolean verifyPending = !this.hasTextDelta() && this.currentHandler.hasObjectRef();
			boolean deltaApplied = !this.hasTextDelta() && !verifyPending;
			if(deltaApplied) {
				IoUtils.copy(this.currentHandler.getBaseStream(), this.contentBuffer);
			}

			IoUtils.close(this.currentHandler);
			IoUtils.close(this.contentBuffer);
			// The handler's checksum is read only after it is closed, once all of its stream has
			// been consumed.
			this.computedChecksum = this.currentHandler.getChecksum();
			if(deltaApplied) {
				this.resultChecksum = this.computedChecksum;
			}

			if(verifyPending) {
				Diagnostics.getLogger().debug("successfully received \'" + path + "\'");
				this.writeRecord(Diagnostics.notNull(this.currentHandler.getObjectRef()));
			} else {
				this.verifyFile(path, expectedChecksum);
				Diagnostics.getLogger().debug("successfully received \'" + path + "\' with size=" + this.contentBuffer.getSize());
				this.writeContent(this.contentBuffer);
			}

			this.finishFile(path);
		} finally {
			// The buffer is disposed even when verification throws.
			this.contentBuffer.dispose();
		}

	}

	@Override
	public void changeFileProperty(@NotNull String path, @NotNull String name, SVNPropertyValue value) {
		this.logPropertyChange(path, name, value);
		// The change is logged before the assertion, so a property change on a skipped file is
		// still logged.
		Diagnostics.assertTrue(!this.skipFile);
	}

	@Override
	public void applyTextDelta(@NotNull String pFilePath, String pBaseChecksum) {
		Diagnostics.assertTrue(!this.skipFile);
		this.baseChecksum = pBaseChecksum;
		// The delta reads the handler's base stream and writes into contentBuffer, wrapped for
		// dumping when this is the dumped path; passing true asks SVNDeltaProcessor to compute the
		// result checksum returned by textDeltaEnd.
		this.deltaProcessor.applyTextDelta(this.currentHandler.getBaseStream(), this.wrapForDump(this.contentBuffer, pFilePath, this.revision), true);
		this.hasDelta = true;
		// Clearing isCopy makes a copied file with a delta count as having a text delta, so its
		// rebuilt content is verified and written instead of the copy source's reference.
		this.isCopy = false;
	}

	@Override
	public void textDeltaEnd(@NotNull String pFilePath) {
		Diagnostics.assertTrue(!this.skipFile);
		this.resultChecksum = this.deltaProcessor.textDeltaEnd();
	}

	@Override
	@SneakyThrows
	public OutputStream textDeltaChunk(@NotNull String pFilePath, @NotNull SVNDiffWindow window) {
		Diagnostics.assertTrue(!this.skipFile);
		OutputStream stream = this.deltaProcessor.textDeltaChunk(window);
		// Progress is reported after every window, using the buffer size so far.
		this.reportBytesWritten(pFilePath);
		return stream;
	}

	@Override
	public void finish() {
		if(this.contentBuffer != null) {
			this.contentBuffer.dispose();
			this.contentBuffer = null;
		}

	}

	private void logAdded(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
		if(!this.isDumpedPath(path)) {
			return;
		}

		Diagnostics.getLogger().info("Added " + path + (copyFromPath != null ? ", copy-from-path=" + copyFromPath + ", copy-from-revision=" + copyFromRevision : ""));
	}

	private void logOpened(@NotNull String path) {
		if(!this.isDumpedPath(path)) {
			return;
		}

		Diagnostics.getLogger().info("Opened " + path);
	}

	private void logClosed(@NotNull String path, @Nullable String expectedChecksum) {
		if(!this.isDumpedPath(path)) {
			return;
		}

		Diagnostics.getLogger().info("Closed " + path + ", expectedChecksum=" + expectedChecksum);
	}

	private void logPropertyChange(@NotNull String path, @NotNull String name, @Nullable SVNPropertyValue value) {
		if(!this.isDumpedPath(path)) {
			return;
		}

		// Only property names accepted by MemoryBufferChecks are logged.
		if(!MemoryBufferChecks.accepts(name)) {
			return;
		}

		if(value == null) {
			Diagnostics.getLogger().info("Property " + name + " is removed from " + path + " near r" + this.revision);
		} else if(value.isString()) {
			Diagnostics.getLogger().info("Property " + name + " is set to \"" + value.getString() + "\" on " + path + " near r" + this.revision);
		} else if(value.isBinary()) {
			Diagnostics.getLogger().info("Property " + name + " is set to some binary value on " + path + " near r" + this.revision);
		}

	}

	@NotNull
	private OutputStream wrapForDump(@NotNull OutputStream delegated, @NotNull String path, long revision) {
		if(!this.isDumpedPath(path)) {
			return delegated;
		} else {
			return new DumpOutputStream(delegated, path, revision, Diagnostics.getLogger());
		}
	}

	private boolean isDumpedPath(@NotNull String path) {
		String dumpedPath = this.getDumpFilePath();
		return dumpedPath != null && dumpedPath.equals(path);
	}

	// the single file whose transfer is dumped for debugging, selected by a system property
	@Nullable
	private String getDumpFilePath() {
		String dumpedPath = System.getProperty("svngitkit.debug.dump.file");
		if(dumpedPath == null) {
			return null;
		} else {
			// A leading slash is removed so a value like "/trunk/a.txt" matches the path
			// "trunk/a.txt".
			return dumpedPath.startsWith("/") ? PathUtils.stripLeadingSlash(dumpedPath) : dumpedPath;
		}
	}

	private boolean hasCopyPath(String copyFromPath) {
		return copyFromPath != null;
	}

	private void verifyFile(String path, String expectedChecksum) throws EditorException {
		// With a delta, both the result and the base it was applied to are checked; without one,
		// the expected checksum is compared with the base's checksum.
		if(this.hasTextDelta()) {
			this.verifyChecksum(path, expectedChecksum, this.resultChecksum);
			this.verifyChecksum(path, this.baseChecksum, this.computedChecksum);
		} else {
			this.verifyChecksum(path, expectedChecksum, this.computedChecksum);
		}

	}

	private void writeContent(@NotNull MemoryBuffer buffer) {
		long size = buffer.getSize();
		// An in-memory buffer is written as one array, its long size cast to int; otherwise it is
		// streamed and the stream closed afterwards.
		if(buffer.isInMemory()) {
			byte[] bytes = buffer.toByteArray();
			this.writeBytes(bytes, (int) size);
		} else {
			InputStream stream = buffer.newInputStream(false);

			try {
				this.writeStream(stream, size);
			} finally {
				IoUtils.close(stream);
			}
		}

	}

	private void writeRecord(@NotNull GitObjectId record) {
		this.contentSink.writeObjectRef(record);
		this.contentSink.finishContent();
	}

	private void writeBytes(byte[] bytes, int size) {
		this.contentSink.writeBytes(bytes, 0, size);
		this.contentSink.finishContent();
	}

	private void writeStream(InputStream stream, long size) {
		this.contentSink.writeStream(stream, size);
		this.contentSink.finishContent();
	}

	private void finishFile(@NotNull String path) {
		this.reportBytesWritten(path);
		// Commits the final buffer size after the last progress report for this file.
		this.contextProvider.commitReceivedBytes(this.contentBuffer.getSize());
	}

	private void reportBytesWritten(String path) {
		// updateReceivedBytes takes the buffer's current size and returns the amount passed on as
		// progress.
		long delta = this.contextProvider.updateReceivedBytes(this.contentBuffer.getSize());
		this.reporter.reportProgress(this.revision, path, true, SvnProgressMessage.RECEIVING_DELTA, delta);
	}

	private boolean hasTextDelta() {
		return !this.isCopy && this.hasDelta;
	}

	@NotNull
	private BaseContent createHandler(BranchBinding parentNode, String leafPath, @NotNull String copyFromPath, long copyFromRevision) {
		TreeEntryLoader processor = new TreeEntryLoader(this.editorContext, this.repositoryProvider, this.pathFilter, this.recursive, this.preferCopies, this.withDelta, this.withChecksum);
		// The copy source's parent directory is loaded at copyFromRevision, e.g. copyFromPath
		// "trunk/a/b.txt" loads "trunk/a" and selects "b.txt", whose entry is renamed to the new
		// file's last segment before being added to the visitor.
		String parentPath = PathUtils.parentOf(copyFromPath);
		TreeEntry sourceEntry = processor.load(parentNode, this.revision, parentPath, copyFromRevision);
		sourceEntry.moveTo(PathUtils.lastSegment(copyFromPath));
		GitTreeEntry targetEntry = sourceEntry.current();
		BaseContent handler = sourceEntry.getBaseContent();
		targetEntry.setPath(leafPath);
		this.contentSink.addTreeEntry(targetEntry);
		// The source entry is moved off the copied child once its entry and base content have been
		// taken.
		sourceEntry.moveTo((String) null);
		return handler;
	}

	private BaseContent takeHandler() {
		return this.contentSink.getBaseContent();
	}

	private BaseContent emptyHandler() {
		return BaseContent.EMPTY;
	}

	private void verifyChecksum(@NotNull String path, String expected, @NotNull String actual) throws EditorException {
		// A null or empty expected checksum skips the comparison, so only a reported, differing
		// checksum raises the error.
		if(expected != null && expected.length() > 0 && !expected.equals(actual)) {
			throw EditorException.create(ErrorCode.MAYBE_ISSUE4129, new ErrorMessage("Checksum mismatch in " + path + ": expected " + expected + " but found " + actual));
		}
	}
}
