package norterex;

/**
 * Validity of a potential repository root folder.
 */
public final class RootValidity {
	/**
	 * Root is a valid repository root.
	 */
	public static final RootValidity VALID = new RootValidity("valid");

	/**
	 * Root is a bare repository.
	 */
	public static final RootValidity BARE = new RootValidity("bare");

	/**
	 * Root is present but defect.
	 */
	public static final RootValidity PRESENT_BUT_DEFECT = new RootValidity("present but defect");

	/**
	 * Root is missing.
	 */
	public static final RootValidity MISSING = new RootValidity("missing");

	/**
	 * Root is foreign.
	 */
	public static final RootValidity FOREIGN = new RootValidity("foreign");

	/**
	 * Constants are single shared instances compared by identity; toString returns the description
	 * text.
	 */
	private final String description;

	private RootValidity(final String description) {
		this.description = description;
	}

	/**
	 * Gets a user-readable description of this validity.
	 *
	 * @return description | not <code>null</code>
	 */
	@Override
	public String toString() {
		return description;
	}
}
