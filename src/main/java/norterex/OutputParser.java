/*
 * Callback that turns a command's standard output, read through an OutputReader, into a result
 * object.
 */
package norterex;

import java.io.IOException;

public interface OutputParser {
	public Object run(OutputReader reader) throws IOException;
}
