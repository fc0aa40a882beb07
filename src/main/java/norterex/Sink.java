package norterex;

/**
 * Receives each produced node.
 */
public interface Sink {
	/**
	 * Drops every node.
	 */
	Sink NONE = o -> {
	};

	void consume(Object o);
}
