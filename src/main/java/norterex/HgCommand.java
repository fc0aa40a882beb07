/*
 * Accumulates a command name and its argument strings, then hands both to a CommandExecutor with a
 * callback that parses standard output through an OutputReader. findExtension looks for extension
 * scripts in a directory derived from the class location, then in an optional user directory.
 * Failing both, it copies a bundled resource into the user directory. When stdout parsing fails
 * with an IOException, stderr decides between a logged warning and an abort-driven
 * OperationFailedException. Arguments keep call order, so flags and values must be added in the
 * order the command expects.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.miratra.util.io.IoUtils;
import com.miratra.util.io.PathUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Collects the arguments of a Mercurial command and executes it.
 */
public class HgCommand {
	private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.hg.core");

	/**
	 * Set once in the static initializer; its value depends on whether Environment reports a
	 * packaged build.
	 */
	private static Path extensionDir;
	/**
	 * Assigned through setUserExtensionDir, and also the target when a bundled extension is copied
	 * out.
	 */
	private static Path userExtensionDir;

	/**
	 * Looks in the extension directory first, then the user extension directory; if neither holds
	 * the file, a bundled resource is copied into the user directory. Any IOException is rethrown
	 * as OperationFailedException.
	 */
	@NotNull
	public static Path findExtension(String name) {
		try {
			Path path = PathUtils.resolve(extensionDir, name);
			if (Files.isRegularFile(path))
				return path;

			path = PathUtils.resolve(userExtensionDir, name);
			if (Files.isRegularFile(path))
				return path;

			// The leading slash makes getResource look the name up from the classpath root instead
			// of this class's package.
			final URL resource = HgCommand.class.getResource("/" + name);
			if (resource != null) {
				LOG.info("Creating temporary extension " + path + " from resource.");
				// Copies to the user-directory path computed above, so a later call finds it there
				// as a regular file and skips the copy.
				IoUtils.copyToFile(resource, path);
				return path;
			}

			throw new OperationFailedException("Can't find extension '" + name + "'.");
		} catch (IOException e) {
			throw new OperationFailedException(e);
		}
	}

	public static void setUserExtensionDir(@NotNull Path extensionDir) {
		// A second call fails the assertion check, since the static field is already set.
		Assertions.assertTrue(HgCommand.userExtensionDir == null);
		HgCommand.userExtensionDir = extensionDir;
	}

	static {
		// Packaged builds keep extensions in an hgext child of the class location; otherwise the
		// class location itself is searched.
		if (Environment.isPackaged())
			extensionDir = PathUtils.resolveChild(ClassLocations.getLocation(HgCommand.class), "hgext");
		else
			extensionDir = ClassLocations.getLocation(HgCommand.class);

		LOG.info("Mercurial extension directory is " + extensionDir);
	}

	private final String        command;
	private final List          arguments = new ArrayList();
	private final CommandExecutor executor;

	public HgCommand(String command, CommandExecutor executor) {
		this.command = command;
		this.executor = executor;
	}

	public void addArgument(String argument) {
		arguments.add(argument);
	}

	public void addFlag(String flag, String value) {
		// Rejects null up front so the flag never goes into the list without its value.
		if (value == null)
			throw new NullPointerException("cannot pass null for " + flag + " flag");
		arguments.add(flag);
		arguments.add(value);
	}

	public void addOption(String flag, int value) {
		arguments.add(flag);
		// Concatenating with an empty string turns the int into its decimal text, e.g. 5 becomes
		// "5".
		arguments.add("" + value);
	}

	public void addExtensionConfig(String extensionName) {
		arguments.add("--config");
		// Produces a pair such as --config extensions.foo=/dir/foo.py. findExtension resolves the
		// path and may first copy a bundled resource to disk.
		arguments.add("extensions." + extensionName + "=" + PathUtils.toPathString(findExtension(extensionName + ".py")));
	}

	public final void execute(final OutputHandler handler) {
		LOG.debug("Executing " + CollectionUtils.concat(Collections.singletonList(command), arguments));
		executor.execute(
			command,
			arguments,
			(InputStream stdout, InputStream stderr) -> {
				try {
					handler.run(new OutputReader(stdout));
				} catch (IOException e) {
					// Reading stderr here may throw OperationFailedException itself when Mercurial aborted,
					// which takes the place of the wrapped IOException below.
					logErrorOutput(stderr, e);
					throw new OperationFailedException(e);
				}
				// The callback has to return a value; execute discards whatever the executor hands
				// back.
				return new Object();
			});
	}

	public final Object executeWithResult(final OutputParser parser) {
		LOG.debug("Executing " + CollectionUtils.concat(Collections.singletonList(command), arguments));
		return executor.execute(
			command,
			arguments,
			(InputStream stdout, InputStream stderr) -> {
				try {
					// Whatever the parser returns travels back through the executor as the result
					// of executeWithResult.
					return parser.run(new OutputReader(stdout));
				} catch (IOException e) {
					logErrorOutput(stderr, e);
					throw new OperationFailedException(e);
				}
			});
	}

	private void logErrorOutput(InputStream stderr, IOException e) throws OperationFailedException {
		final String input;
		try {
			input = new String(IoUtils.readFully(stderr), StandardCharsets.UTF_8);
		} catch (IOException e1) {
			// If stderr cannot be read, the caller goes on to throw its own wrapped IOException.
			return;
		}
		if (input.length() <= 0)
			return;

		final String trimmedInput = input.trim();
		// Output that does not start with abort after trimming is only logged. An abort message
		// becomes the exception text, and the original IOException is logged alongside it.
		if (!trimmedInput.startsWith("abort")) {
			LOG.warn(input);
		} else {
			LOG.warn(e.getMessage(), e);
			throw new OperationFailedException(input);
		}
	}
}
