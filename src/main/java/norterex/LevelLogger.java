/*
 * Logging interface with one method per level; only error also takes a throwable.
 */
package norterex;

public interface LevelLogger {
	void debug(String message);

	void info(String message);

	void warn(String message);

	void error(String message, Throwable ex);

	void trace(String message);
}
