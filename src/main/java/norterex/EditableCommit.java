package norterex;

import java.util.Date;

public interface EditableCommit {
	CommitId getCommitId();

	/**
	 * first is the editable message text; second is passed on unchanged as additional info.
	 */
	Pair getMessageParts();

	String getDisplayName();

	Date getDate();

	boolean isMerge();

	boolean isSameCommit(EditableCommit other);

	/**
	 * Whether the other commit is the (first) parent of this one, so that the two follow each
	 * other in the history.
	 */
	boolean hasParent(EditableCommit other);
}
