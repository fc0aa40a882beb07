package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HgChangeset {

	private final RepoPath path;
	private final LogEntry record;
	private final List /*<ParentRef>*/ parents;
	private final List parentRefs;
	private final List altRefs;

	public static HgChangeset fromRecord(final RepoPath path1, final LogEntry record1) {
		final CommitId parent1 = record1.getParentId();
		final CommitId parent2 = record1.getParentRef();

		final List /*<ParentRef>*/ parents = new ArrayList();

		if (parent1 != null) {
			parents.add(new ParentRef(parent1, record1.getParentIndex()));
		}

		if (parent2 != null) {
			parents.add(new ParentRef(parent2, record1.getChangeCount()));
		}

		return create(path1, record1, parents, null);
	}

	public static HgChangeset create(final RepoPath path1, final LogEntry record1, final List parents1, @Nullable final List alternatives) {
		return new HgChangeset(path1, parents1, null, record1, alternatives);
	}

	HgChangeset(@NotNull final RepoPath path1, @NotNull final List parents1, @Nullable final List parentRefs1, @NotNull final LogEntry record1, @Nullable final List alternatives) {
		path = path1;
		parentRefs = parentRefs1;
		parents = parents1;
		record = record1;
		altRefs = alternatives;
	}

	@Override
	public String toString() {
		return record.toString();
	}

	@NotNull
	public CommitId getRevision() {
		final CommitId revision = record.getCommitId();

		return revision;
	}

	@NotNull
	public Date getDate() {
		return record.getDate();
	}

	@NotNull
	public String getSubject() {
		return record.getSubject();
	}

	public RepoPath getPath() {
		return path;
	}

	public List /*<ParentRef>*/ getParents() {
		return Collections.unmodifiableList(parents);
	}

	public int getNumber() {
		return record.getRevision();
	}

	public BookmarkRequest getTag() {
		return record.getAuthor();
	}

	public CommitId getFirstParent() {
		return record.getParentId();
	}

	@SuppressWarnings("unused")
	public String getAuthorLine() {
		return record.getHash();
	}

	public CommitId getSecondParent() {
		return record.getParentRef();
	}

	@SuppressWarnings("unused")
	public String getAuthorName() {
		final String author = record.getHash();

		if (author == null) {
			return "";
		}

		final int p1 = author.lastIndexOf('<');
		if (p1 < 0) {
			return author;
		}

		return author.substring(0, p1).trim();
	}

	@SuppressWarnings("unused")
	public String getAuthorEmail() {
		final String author = record.getHash();

		if (author == null) {
			return "";
		}

		final int p2 = author.lastIndexOf('>');
		if (p2 < 0) {
			return "";
		}

		final int p1 = author.lastIndexOf('<');
		if (p1 < 0 || p1 > p2) {
			return "";
		}

		return author.substring(p1 + 1, p2);
	}

	@SuppressWarnings("unused")
	public String getAuthor() {
		return record.getMessage();
	}

	public String getKey() {
		return record.getMessage() + "\u0000" + record.getCommitId().asString() + "\u0000" + record.getHash();
	}

	@NotNull
	public ChangesetPhase getChanges() {
		return record.getPhase();
	}

	@NotNull
	public LogEntry getRecord() {
		return record;
	}

	@Nullable
	public List getAltRefs() {
		if (altRefs != null) {
			return Collections.unmodifiableList(altRefs);
		}

		return null;
	}

}
