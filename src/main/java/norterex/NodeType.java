package norterex;

/**
 * Set by StatusNodeImpl.finish: submodule for gitlink modes, file otherwise.
 */
public enum NodeType {
	file,
	submodule,
	// A node that stands for no repository content, e.g. a placeholder.
	NONE;
}
