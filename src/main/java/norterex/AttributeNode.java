/*
 * Resolves git attributes (text conversion, filter, ident, eol, lockable) for repository paths
 * through a chain of nodes linked by parent. Each static factory reads the repository's
 * .git/info/attributes file into a root node. All but fromPath and empty then hand that root to an
 * AttributeWalker and return its result for the cursor path. A query runs apply, which picks the
 * nearest node covering the path, takes that node's rules, and layers this node's info attributes
 * file over them. It then feeds every matching attribute to a reader whose fields hold the answer.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AttributeNode {

	private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.status.attributes");

	private final RepoPath path;
	private final AttributeNode parent;
	/**
	 * The rules a node contributes when findMostSpecific picks it; may be null, in which case only
	 * an info attributes file can answer.
	 */
	final AttributeRules rules;
	/**
	 * Parsed .git/info/attributes content, set only on roots built from a directory; null when
	 * that file is not a regular file.
	 */
	final AttributeFile attributes;


	/**
	 * Subclasses return the node for path below parent, or null when there is none;
	 * EmptyAttributeNode always returns null.
	 */
	@Nullable
	protected abstract AttributeNode lookup(@NotNull RepoPath path, @NotNull AttributeNode parent) throws IOException, OperationFailedException;

	@NotNull
	public static AttributeNode fromPath(Path dir) throws IOException {
		// Builds only the root for dir and walks nowhere, so queries see just the info attributes
		// file and whatever the root itself holds.
		return new PathAttributeNode(null, null, dir, readInfoAttributes(dir), null);
	}

	@NotNull
	public static AttributeNode empty() {
		return new EmptyAttributeNode(null, null);
	}

	@NotNull
	public static AttributeNode fromPathAndRef(Path dir, RepoPath cursor) throws OperationFailedException {
		try {
			// InvalidPathException from resolving under dir is caught with IOException below, so
			// callers see only OperationFailedException.
			PathAttributeNode root = new PathAttributeNode(null, null, dir, readInfoAttributes(dir), null);
			AttributeWalker walker = new AttributeWalker(dir, root);
			return (AttributeNode)walker.get(cursor);
		}
		catch (InvalidPathException | IOException x) {
			throw new OperationFailedException(x);
		}
	}

	@NotNull
	public static AttributeNode fromRepo(RepoPath cursor, @NotNull LocalGitRepository repository) throws OperationFailedException {
		try {
			AttributeFile attributeFile = readInfoAttributes(repository.getDirectory());
			RepoAttributeNode root = new RepoAttributeNode(null, null, repository, attributeFile, null);

			AttributeWalker walker = new AttributeWalker(repository.getDirectory(), root);
			// The walker's result is cast, so its get must yield an AttributeNode for the cursor.
			return (AttributeNode)walker.get(cursor);
		}
		catch (IOException e) {
			throw new OperationFailedException(e);
		}
	}

	@NotNull
	public static AttributeNode fromRepoWithIndex(@NotNull RepoPath cursor, @NotNull CommitId tree, @NotNull LocalGitRepository repository) throws OperationFailedException {
		try {
			AttributeFile attributeFile = readInfoAttributes(repository.getDirectory());
			// Root that reads attributes from the given tree id of the repository rather than from
			// the working directory.
			CommitAttributeNode root = new CommitAttributeNode(null, null, tree, repository, attributeFile, null);
			AttributeWalker walker = new AttributeWalker(repository.getDirectory(), root);
			return (AttributeNode)walker.get(cursor);
		}
		catch (IOException e) {
			throw new OperationFailedException(e);
		}
	}

	AttributeNode(@Nullable RepoPath path, @Nullable AttributeRules rules, @Nullable AttributeFile attributes, @Nullable AttributeNode parent) {
		// Child paths must extend their parent's: a parent at a with a child at a/b passes, a null
		// child path under a parent at a fails, and a null parent path accepts any child.
		Assertions.assertTrue(path == null && (parent == null || parent.path == null) || path != null && (parent == null || parent.path == null || parent.path.isPrefixOf(Assertions.notNull(path))));

		this.path = path;
		this.parent = parent;
		this.rules = rules;
		this.attributes = attributes;
	}

	@NotNull
	public TargetSet readText(RepoPath path) {
		// Without any rules the result is an all-empty TargetSet (null convert, null filter, ident
		// false) rather than null.
		TextAttributeReader reader = new TextAttributeReader();
		boolean found = apply(path, reader);
		return found
				? new TargetSet(reader.getConvert(), reader.getFilter(), reader.isIdent())
				: new TargetSet(null, null, false);
	}

	@Nullable
	public String readEol(RepoPath path) {
		EolAttributeReader reader = new EolAttributeReader();
		boolean found = apply(path, reader);
		return found
				? reader.getEol()
				: null;
	}

	public boolean isLockable(RepoPath path) {
		LockableAttributeReader reader = new LockableAttributeReader();
		boolean found = apply(path, reader);
		// Both no rules at all and a lockable attribute that is not SET give false.
		return found && reader.isLockable();
	}

	/**
	 * Returns false only for a null path or when neither a covering node's rules nor an info
	 * attributes file exist. Otherwise it returns true even if no attribute matched, leaving the
	 * reader's defaults.
	 */
	private boolean apply(RepoPath path, AttributeVisitor visitor) {
		if (path == null) {
			return false;
		}

		AttributeNode node = findMostSpecific(path);
		AttributeRules matcher = node != null ? node.rules : null;
		if (attributes != null) {
			// The info attributes file gets an empty base path and takes the found rules as its
			// next rules, so it is consulted together with the node's rules for every path.
			matcher = new AttributeRules(attributes, "", matcher);
		}

		if (matcher == null) {
			return false;
		}

		matcher.apply(Assertions.notNull(path.getPath()), visitor);
		return true;
	}


	@Nullable
	private AttributeNode findMostSpecific(RepoPath path) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Requesting most specific file for " + path);
		}

		if (path == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(" ... not found (1)");
			}
			return null;
		}

		// A null path marks a root, which covers every query; otherwise the node answers only when
		// isStrictPrefixOf holds, and the search moves up through parents.
		if (this.path == null || this.path.isStrictPrefixOf(path)) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(" ... found " + this.path);
			}
			return this;
		}

		if (parent == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(" ... not found (2)");
			}
			return null;
		}

		return parent.findMostSpecific(path);
	}


	@Nullable
	private static AttributeFile readInfoAttributes(Path dir) throws IOException {
		// resolveStrict locates the .git directory under dir, and the attributes file sits at
		// info/attributes inside it; a missing file or a directory there yields null, not an
		// error.
		Path infoFile = RepoPath.resolveStrict(dir, LocalGitRepository.DOT_GIT).resolve("info/attributes");
		if (!Files.isRegularFile(infoFile)) {
			return null;
		}

		try (InputStream in = Files.newInputStream(infoFile)) {
			return parse(in);
		}
	}

	@Nullable
	private static AttributeRules readGitAttributes(@Nullable AttributeRules parent, @NotNull Path dir, @NotNull RepoPath path) throws IOException {
		// Reads dir/.gitattributes into rules based at path's native path, chained to parent; null
		// when no regular file exists there.
		Path gitAttributes = dir.resolve(".gitattributes");
		if (!Files.isRegularFile(gitAttributes)) {
			return null;
		}

		try (InputStream in = Files.newInputStream(gitAttributes)) {
			return parse(path, in, parent);
		}
	}

	private static AttributeFile parse(InputStream in) throws IOException {
		AttributeFile attributeFile = new AttributeFile();
		// Attribute files are decoded as UTF-8; closing the reader also closes the caller's
		// stream.
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			attributeFile.read(new BufferedReader(reader));
		}
		return attributeFile;
	}

	@Nullable
	private static AttributeRules parse(@NotNull RepoPath parent, @NotNull InputStream in, @Nullable AttributeRules next) throws IOException {
		AttributeFile attributeFile = parse(in);
		return new AttributeRules(attributeFile, parent.getNativePath(), next);
	}
}
