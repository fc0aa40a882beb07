package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Path;

import com.miratra.q.io.PathUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RebaseTodoParser {
	private final String commentPrefix;

	protected abstract String parseEntry(@NotNull String name, @NotNull RebaseTodoCommand action, String line);

	protected RebaseTodoParser(String commentPrefix) {
		this.commentPrefix = commentPrefix;
	}

	@Nullable
	public final String parse(Path rebaseTodo) throws IOException {
		boolean sawNoop = false;

		try (BufferedReader todoReader = PathUtils.newBufferedReader(rebaseTodo, true)) {
			for (String line = todoReader.readLine(); line != null; line = todoReader.readLine()) {
				if (line.startsWith(this.commentPrefix) || StringHelpers.isBlank(line)) {
					continue;
				}

				if ("noop".equals(line)) {
					sawNoop = true;
					continue;
				}

				final int space1 = line.indexOf(' ');
				int space2 = line.indexOf(' ', space1 + 1);
				if (space2 == -1) {
					space2 = line.length();
				}

				// The command word must be non-empty and the name at least seven characters: in
				// "pick 1a2b3c4 msg", space1 is 4 and space2 is 12, exactly the minimum.
				if (space1 <= 0 || space2 < space1 + 8) {
					return "Unexpected line: " + line;
				}

				final String word1 = line.substring(0, space1);

				final RebaseTodoCommand action;
				if (word1.equals("pick")) {
					action = RebaseTodoCommand.pick;
				} else if (word1.equals("fixup")) {
					action = RebaseTodoCommand.fixup;
				} else {
					action = RebaseTodoCommand.other;
				}

				final String nameBase = line.substring(space1 + 1, space2);
				final String result = parseEntry(nameBase, action, line);
				if (result != null) {
					return result;
				}
			}
		}

		return sawNoop ? "" : null;
	}
}
