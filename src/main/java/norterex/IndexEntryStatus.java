package norterex;

/**
 * Nodes start as unchanged until setModification is called.
 */
public enum IndexEntryStatus {
	/**
	 * The file is not modified.
	 */
	unchanged,
	/**
	 * The file is newly added.
	 */
	added,
	/**
	 * The file is added with {@code --intent-to-add} option.
	 */
	intentToAdd,
	/**
	 * The file is removed.
	 */
	removed,
	/**
	 * The file is modified.
	 */
	modified;

	/**
	 * The one-letter code, as IndexStatus gives it for the same state.
	 */
	public char getCode() {
		switch (this) {
			case added:
				return 'A';
			case intentToAdd:
				return 'a';
			case removed:
				return 'R';
			case modified:
				return 'M';
			default:
				return ' ';
		}
	}
}
