/*
 * Fixed set of ten file states, each with a display name, a one-character symbol and an ordinal.
 * The constructor is private, so only these constants exist, and they can be compared by identity.
 */
package norterex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class FileStatus {

	public static final FileStatus CONFLICT = new FileStatus(
			"conflict",
			'C'
	);

	public static final FileStatus MISSING = new FileStatus(
			"missing",
			'X'
	);

	public static final FileStatus UNTRACKED = new FileStatus(
			"untracked",
			'?'
	);

	public static final FileStatus ADDED = new FileStatus(
			"added",
			'+'
	);

	public static final FileStatus COPIED = new FileStatus(
			"copied",
			'c'
	);

	public static final FileStatus REMOVED = new FileStatus(
			"removed",
			'r'
	);

	public static final FileStatus MODIFIED = new FileStatus(
			"modified",
			'm'
	);

	public static final FileStatus MERGED = new FileStatus(
			"merged",
			'M'
	);


	public static final FileStatus UNCHANGED = new FileStatus(
			"unchanged",
			' '
	);

	public static final FileStatus IGNORED = new FileStatus(
			"ignored",
			'-'
	);

	public static boolean isUnchanged(final FileStatus status) {
		// An identity comparison is enough because no other instances can be created.
		return status == UNCHANGED;
	}

	/**
	 * Returns a new raw set. Duplicate arguments collapse, and no arguments give an empty set.
	 */
	public static Set setOf(final FileStatus... types) {
		final Set result = new HashSet<>();
		result.addAll(Arrays.asList(types));
		return result;
	}


	private FileStatus(final String name, final char symbol) {
		this.name = name;
		this.symbol = symbol;
		// Ordinals follow declaration order because the counter is never reset: CONFLICT gets 0,
		// MISSING gets 1, and so on up to IGNORED with 9.
		this.ordinal = nextOrdinal++;
	}

	@Override
	public String toString() {
		return name;
	}

	public int getOrdinal() {
		return ordinal;
	}

	private final String name;
	private final char symbol;
	private static int nextOrdinal;
	private final int ordinal;

}
