package norterex;

/**
 * Receives each produced node.
 */
public interface Sink {
	void consume(Object o);
}
