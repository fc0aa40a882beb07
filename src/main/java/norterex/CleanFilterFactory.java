/*
 * Turns a named clean filter into a content reader. The filter's clean command template is read
 * from config, split into arguments with home-directory and path substitution, and handed to a
 * FilteredContentReader. The reader gets this factory and uses its repository path and Git
 * executable to run the command. Filters found unconfigured are remembered, and from then on their
 * files are read unfiltered.
 */
package norterex;

import com.miratra.git.core.executable.CgGitExecutable;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CleanFilterFactory {

	static final JdkLogger log = LoggerFactory.getLogger("norterex.status.filter");

	final Path repoPath;
	private final ConfigAccessor config;
	final CgGitExecutable gitExecutable;

	public CleanFilterFactory(final Path repoPath, final ConfigAccessor config, final CgGitExecutable gitExecutable) {
		this.repoPath = repoPath;
		this.config = config;
		this.gitExecutable = gitExecutable;
	}

	public ContentReader createFilteredContentReader(@NotNull final RepoPath file, @NotNull final Path path, @NotNull final String filter, @Nullable final JdkLogger trace) {
		// A filter already known to lack a clean command skips the config lookup and the warning,
		// so each missing filter is warned about once per factory.
		if (failedFilters.contains(filter)) {
			if (trace != null) {
				trace.debug(file + ": createFilteredContentReader: failed");
			}
			return new FileContentReader(path);
		}

		final String commandTemplate = config.getValue("filter", filter, "clean");
		if (commandTemplate == null) {
			if (trace != null) {
				trace.debug(file + ": createFilteredContentReader: commandTemplate == null");
			}
			log.warn("Clean filter '" + filter + "' is not configured.");
			failedFilters.add(filter);
			return new FileContentReader(path);
		}
		final List<String> command = buildCommand(commandTemplate, file);
		if (trace != null) {
			trace.debug(file + ": createFilteredContentReader: commandTemplate=" + commandTemplate);
			trace.debug(file + ": createFilteredContentReader: tokens=" + command);
		}

		return new FilteredContentReader(this, trace, file, path, command);
	}

	@NotNull
	public static List<String> buildCommand(final String commandTemplate, final RepoPath file) {
		final String template;
		// Outside Windows, a leading tilde, bare or right after an opening quote, becomes the
		// user's home directory; only the first tilde is replaced.
		if (!UiPlatform.isWindows() && (commandTemplate.startsWith("~") || commandTemplate.startsWith("\"~"))) {
			template = commandTemplate.replaceFirst("~", System.getProperty("user.home"));
		} else {
			template = commandTemplate;
		}

		final List<String> command = new ArrayList<>();

		// Substituting %f after splitting keeps a path with spaces as one argument, e.g. "tool
		// --in %f" with path a b.txt gives [tool, --in, a b.txt].
		final List<String> tokens = splitArguments(template);
		for (String token : tokens) {
			final String commandLineToken = token.replace("%f", file.getNativePath());
			command.add(commandLineToken);
		}
		return command;
	}

	@NotNull
	public static List<String> splitArguments(final String str) {
		final ArrayList<String> args       = new ArrayList<>();
		      boolean           inQuotes   = false;
		      boolean           afterQuote = false;
		final StringBuilder     builder    = new StringBuilder();
		// Example: a "b c" splits into [a, b c], ab""c gives the single token ab"c, and a lone
		// quote at the very end is dropped.
		for (int i = 0; i < str.length(); ++i) {
			final char c = str.charAt(i);
			// A doubled quote yields a literal quote, a single quote toggles quoting
			if (afterQuote) {
				afterQuote = false;
				if (c != '"') { inQuotes = !inQuotes; } // Unescaped quote
				// A space right after a closing quote ends the token; one right after an opening
				// quote is kept.
				if (c != ' ' || inQuotes) {
					builder.append(c);
				} else {
					flushToken(builder, args);
				}
				continue;
			}

			if (c == '"') {
				afterQuote  = true;
				continue;
			}

			if (c == ' ' && !inQuotes) {
				flushToken(builder, args);
				// Skip consecutive spaces
			} else {
				builder.append(c);
			}
		}

		flushToken(builder, args);

		return args;
	}

	private static void flushToken(final StringBuilder builder, final ArrayList<String> args) {
		// Empty builders are skipped, so leading, trailing or repeated spaces never produce empty
		// arguments.
		if (builder.length() != 0) {
			args.add(builder.toString());
			builder.setLength(0);
		}
	}

	/**
	 * Filter names with no clean command; entries are only ever added, for the life of the
	 * factory.
	 */
	private final Set<String> failedFilters = new HashSet<>();
}
