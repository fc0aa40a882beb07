/*
 * Fixed set of three reach values compared by identity, with a rule for folding a child's reach
 * into a parent's.
 */
package norterex;

public final class ReachType {
	public static final ReachType NONE = new ReachType("none");
	public static final ReachType DIRECT = new ReachType("direct");
	public static final ReachType INDIRECT = new ReachType("indirect");

	private final String name;

	public static ReachType combine(ReachType result, ReachType reach) {
		// DIRECT stays DIRECT. Otherwise any reach other than NONE makes the result INDIRECT: for
		// example, combine(NONE, DIRECT) is INDIRECT and combine(INDIRECT, NONE) stays INDIRECT.
		return reach != NONE && result != DIRECT ? INDIRECT : result;
	}

	private ReachType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
