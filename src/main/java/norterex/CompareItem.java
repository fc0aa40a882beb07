/*
 * Builds the items handed to a compare or diff, each pairing a display name and label with a local
 * path, a second path, an optional revision, content options, an optional data source and a blob
 * holding the bytes to compare. The static factories call resolveSource to turn a path into bytes:
 * a regular file's contents, a symlink's target text, or, for a directory with commit lookup
 * inputs, a text summary made by formatCommitInfo. The private constructor only stores its
 * arguments in final fields, and each getter returns one of them unchanged.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.io.ByteContent;
import com.miratra.q.io.ContentSources;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompareItem implements ComparedFile {
	public static final BooleanProperty applyGitFilters = new @QPropDescB(
			key = "compare.applyGitFilters",
			def = true,
			needsRestart = false,
			desc = "Set to `false` to skip Git filters (like LFS or git-crypt) for " +
					"NorteRex's internal compare\\/diff. " +
					"Note that skipping filters makes only sense for performance reasons. " +
					"For external diff tools, filters will always be applied.") CompareGitFiltersProperty();
	
	private final String name;
	private final Path path;
	/**
	 * Second path, returned by getPath; it differs from path only for items made by ofPaths.
	 */
	private final Path otherPath;
	private final Blob blob;
	private final String description;
	/**
	 * Revision returned by getRevision; it is null from ofPaths and, in ofTree, whenever the
	 * content is generated commit text or missing.
	 */
	private final RevisionRef attributes;
	private final LocalContent options;
	private final DataSource context;
	
	/**
	 * Returns the blob plus a flag that is TRUE when the bytes come from the file system and FALSE
	 * when they are generated commit text. Returns null for any other file type, for a directory
	 * when revisionId, repoPath or dateFmt is null, and when no commit info exists for repoPath.
	 */
	@Nullable
	public static ControlPair<Blob, Boolean> resolveSource(@NotNull Path localPath,
			@Nullable IndexStageCommits revisionId, @Nullable RepoPath repoPath, @Nullable DateFormat dateFmt) throws OperationFailedException {
		FileType type = FileTypes.typeOf(localPath);
		if (type == FileType.FILE) {
			return new ControlPair<Blob, Boolean>(Blob.of(ContentSources.readFile(localPath)), Boolean.TRUE);
		} else if (type == FileType.SYMLINK) {
			// the symlink's target path is compared as UTF-8 text
			byte[] symlinkData = FileTypes.readLink(localPath).getBytes(StandardCharsets.UTF_8);
			return new ControlPair<Blob, Boolean>(Blob.of(ContentSources.ofBytes(symlinkData)), Boolean.TRUE);
		} else if ((type == FileType.DIR) && (revisionId != null) && (repoPath != null) && (dateFmt != null)) {
			final GitCommitInfo commitInfo = revisionId.getCommitInfo(repoPath);
			if (commitInfo == null) {
				return null;
			}

			// dateFmt is non-null on this branch, so formatCommitInfo builds the full multi-line
			// summary rather than the bare SHA.
			return new ControlPair<Blob, Boolean>(Blob.of(ContentSources.ofContent(formatCommitInfo(commitInfo, dateFmt))), Boolean.FALSE);
		}
		return null;
	}
	
	/**
	 * All commit lookup inputs are null, so a directory yields a null blob; no revision or data
	 * source is kept, fileA becomes the local path and fileB the one getPath returns.
	 */
	public static CompareItem ofPaths(String name, Path fileA, Path fileB, String description, LocalContent options) throws OperationFailedException {
		ControlPair<Blob, Boolean> source = resolveSource(fileA, null, null, null);
		return new CompareItem(name, fileA, fileB, description, null, options, source != null ? source.first : null, null);
	}
	
	/**
	 * Uses localPath for both paths and takes the repository path from fileHandle when given, so
	 * without a fileHandle a directory also yields a null blob.
	 */
	public static CompareItem ofTree(String name, Path localPath, String description, @Nullable RevisionRef revision,
			LocalContent options, @NotNull RepositoryClientEnvironment environment, @Nullable DataSource fileHandle, @Nullable DateFormat dateFmt) throws OperationFailedException {
		final RepoPath path = (fileHandle != null ? fileHandle.getPath() : null);
		final IndexStageCommits revisionId = environment.getIndexStageCommits(2);
		final ControlPair<Blob, Boolean> source = resolveSource(localPath, revisionId, path, dateFmt);
		final Blob fileContent = (source != null ? source.first : null);
		// attributes only apply to file or symlink content, not to generated commit info
		return new CompareItem(
				name,
				localPath,
				localPath,
				description,
				(source != null) && Boolean.TRUE.equals(source.second)  ? revision : null,
				options,
				fileContent,
				fileHandle);
	}

	/**
	 * Takes an already built blob instead of reading the path, so it does no I/O and declares no
	 * exception; path serves as both local and second path.
	 */
	public static CompareItem ofBlob(String name, @NotNull Path path, @NotNull String description, RevisionRef revision,
			@NotNull LocalContent options, @Nullable Blob fileHandle, @Nullable DataSource context) {
		return new CompareItem(name, path, path, description, revision, options, fileHandle, context);
	}
	
	/**
	 * Without a date format only the commit SHA is returned as UTF-8 bytes. Otherwise the text is
	 * an ID line, a blank line, an author block, a committer block, then "Message:" and the
	 * message, e.g. "ID       : <sha>", blank, "Author   : <name> <<email>>", the indented date,
	 * blank, "Message:", message.
	 */
	@NotNull
	public static ByteContent formatCommitInfo(@NotNull GitCommitInfo commitInfo, @Nullable DateFormat dateTimeFormat) {
		if (dateTimeFormat == null) {
			return new ByteContent(commitInfo.getId().getSha().getBytes(StandardCharsets.UTF_8));
		}

		StringBuilder builder = new StringBuilder(1000);

		builder.append("ID       : ").append(commitInfo.getId().getSha()).append("\n");

		builder.append("\n");

		PersonInfo author = commitInfo.getAuthor();
		if (author != null) {
			appendPerson(author, "Author   : ", dateTimeFormat, builder);
		}
		
		PersonInfo committer = commitInfo.getCommitter();
		// When committer and author are equal, only the author block is written.
		if ((committer != null) && !Objects.equals(author, committer)) {
			appendPerson(committer, "Committer: ", dateTimeFormat, builder);
		}

		builder.append("Message:\n").append(commitInfo.getMessage());

		return new ByteContent(builder.toString().getBytes(StandardCharsets.UTF_8));
	}
	
	private CompareItem(@NotNull String pathName, @NotNull Path localPath, @NotNull Path remotePath, @NotNull String description,
			@Nullable RevisionRef revision, @NotNull LocalContent options, @Nullable Blob fileHandle, @Nullable DataSource context) {
		this.name = pathName;
		this.path = localPath;
		this.otherPath = remotePath;
		this.blob = fileHandle;
		this.description = description;
		this.attributes = revision;
		this.options = options;
		this.context = context;
	}

	@Override
	public String getPathName() {
		return name;
	}
	
	@Override
	public String getLabel() {
		return this.description;
	}
	
	@Override
	public Blob getFileHandle() {
		return blob;
	}
	
	@Override
	public LocalContent getContent() {
		return options;
	}
	
	@Override
	public @Nullable RevisionRef getRevision() {
		return attributes;
	}
	
	@Override
	public Path getLocalPath() {
		return path;
	}
	
	@Override
	public Path getPath() {
		return otherPath;
	}

	@Override
	public @Nullable DataSource getFile() {
		return context;
	}

	/**
	 * Writes the label, name and email on one line, then the formatted date on a line indented by
	 * as many spaces as the label is long; both labels used here are 11 characters, so the date
	 * lines up under the name. The trailing blank line separates this block from the next.
	 */
	private static void appendPerson(PersonInfo personInfo, String pattern, DateFormat dateTimeFormat, StringBuilder builder) {
		builder.append(pattern).
				append(personInfo.getName()).append(" ").
				append("<").append(personInfo.getEmail()).append(">").
				append("\n");

		for (int i = 0; i < pattern.length(); i++) {
			builder.append(" ");
		}

		builder.append(dateTimeFormat.format(personInfo.getWhen())).
		append("\n\n");
	}
}
