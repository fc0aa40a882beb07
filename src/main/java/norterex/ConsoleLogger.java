/*
 * Writes info to standard output and warnings and errors to standard error, with a stack trace
 * when one is given; debug and trace output is dropped.
 */
package norterex;

public class ConsoleLogger implements LevelLogger {
	@Override
	public void debug(String message) {
	}

	@Override
	public void info(String message) {
		System.out.println(message);
	}

	@Override
	public void warn(String message) {
		System.err.println(message);
	}

	@Override
	public void error(String message, Throwable ex) {
		System.err.println(message);
		if (ex != null) {
			ex.printStackTrace();
		}

	}

	@Override
	public void trace(String message) {
		this.debug(message);
	}
}
