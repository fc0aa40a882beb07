/*
 * Default command-line hook that registers no options and returns false for any options,
 * application and directory.
 */
package norterex;

import java.nio.file.Path;

import com.miratra.sc.application.Application;
import joptsimple.OptionParser;
import joptsimple.OptionSet;

public class CliCommand {

	public void configure(final OptionParser parser) {
	}

	public boolean handle(final OptionSet options, final Application application, final Path currentDirectory) {
		return false;
	}

}
