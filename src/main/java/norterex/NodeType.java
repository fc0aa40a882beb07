package norterex;

/**
 * Set by StatusNodeImpl.finish: submodule for gitlink modes, file otherwise.
 */
public enum NodeType {
	file,
	submodule;
}
