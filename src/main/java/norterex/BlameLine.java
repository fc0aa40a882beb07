/*
 * Immutable blame record that ties a line number and a path to the log entry of the commit it came
 * from. Equality and hashing use the line number and the commit id. The map key uses the commit id
 * alone. Most accessors read straight through to the log entry.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

final class BlameLine implements BlameLineInfo {

	private final int lineNumber;
	private final RepoPath author;
	private final LogEntry commitInfo;

	public BlameLine(final int lineNumber, final @NotNull RepoPath author, final @NotNull LogEntry commitInfo) {
		this.lineNumber = lineNumber;
		this.author = author;
		this.commitInfo = commitInfo;
	}

	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof BlameLine)) {
			return false;
		}
		final BlameLine other = (BlameLine)o;
		// Both the number and the commit id must match; the path and the rest of the log entry are
		// not compared.
		return lineNumber == other.lineNumber && commitInfo.getCommitId().equals(other.commitInfo.getCommitId());
	}

	@Override
	public int hashCode() {
		// XOR of the number and the commit id's hash, so objects that are equal under equals
		// always hash alike.
		return lineNumber ^ commitInfo.getCommitId().hashCode();
	}

	@Override
	public String toString() {
		return lineNumber + " (" + commitInfo.getCommitId().toString() + ")";
	}

	public CommitId getRevision() {
		return commitInfo.getCommitId();
	}

	@Override
	public String getHash() {
		return commitInfo.getHash();
	}

	/**
	 * The author's name without the e-mail address, as the log shows it.
	 */
	public String getAuthorName() {
		// Builds a changeset from the path and the log entry only to read its author name, so each
		// call builds a new one.
		return HgChangeset.fromRecord(author, commitInfo).getAuthorName();
	}

	@Override
	public Date getDate() {
		return commitInfo.getDate();
	}

	@Override
	public boolean isDirty() {
		// Every record here is built from committed history, so none is reported as dirty.
		return false;
	}

	@Override
	public String getMessage() {
		return commitInfo.getMessage();
	}

	@NotNull
	@Override
	public RepoPath getAuthor() {
		return author;
	}

	@Override
	public Object getKey() {
		// Keyed by revision, so all records of one commit share a key even though equals also
		// compares line numbers.
		return getRevision();
	}
}
