package norterex;

class VisitFlags {
	boolean reachedFromSource;
	boolean reachedFromTarget;

	// Whether the commit is reachable from an excluded revision.
	boolean reachedFromExcluded;

	@Override
	public String toString() {
		// Prints one position per flag, each showing a letter when set and a dash when not.
		return (reachedFromSource ? "g" : "-")
				+ (reachedFromTarget ? "r" : "-")
				+ (reachedFromExcluded ? "o" : "-");
	}
}
