/*
 * A fixed set of named status constants used like an enum. The private constructor means no other
 * instances exist, so constants can be compared with ==, and toString returns the description
 * given here.
 */
package norterex;

public final class RepositoryStatus implements AbstractTreeBase {
	public static final RepositoryStatus VALID = new RepositoryStatus("valid");
	public static final RepositoryStatus BARE = new RepositoryStatus("bare");
	public static final RepositoryStatus PRESENT_BUT_DEFECT = new RepositoryStatus("present but defect");
	public static final RepositoryStatus MISSING = new RepositoryStatus("missing");
	public static final RepositoryStatus INCOMPLETE = new RepositoryStatus("incomplete");
	// A repository without any commit yet.
	public static final RepositoryStatus EMPTY = new RepositoryStatus("empty");
	// The state of a repository window: whether tasks are running in it.
	public static final RepositoryStatus IDLE = new RepositoryStatus("idle");
	public static final RepositoryStatus BUSY = new RepositoryStatus("busy");
	/**
	 * Returned by toString, e.g. "present but defect" for PRESENT_BUT_DEFECT.
	 */
	private final String description;

	private RepositoryStatus(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return this.description;
	}
}
