/*
 * Callback that consumes a command's standard output through an OutputReader and yields no result.
 */
package norterex;

import java.io.IOException;

public interface OutputHandler {
	public void run(OutputReader reader) throws IOException, OperationFailedException;
}
