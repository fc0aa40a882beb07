package norterex;

/**
 * Nodes start as unchanged until setModification is called.
 */
public enum FileStatus2 {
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
}
