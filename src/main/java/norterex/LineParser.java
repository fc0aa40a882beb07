package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parses a rebase todo file line by line; see {@link RebaseTodoParser}.
 */
public abstract class LineParser extends RebaseTodoParser {

    protected LineParser(@NotNull String commentPrefix) {
        super(commentPrefix);
    }

    /**
     * @return the first error message, or null if every line was parsed
     */
    @Nullable
    public final String parseFile(@NotNull Path file) throws IOException {
        return parse(file);
    }

    @Override
    protected final String parseEntry(@NotNull String name, @NotNull RebaseTodoCommand action, String line) {
        return parseLine(name, TodoToken.of(action), line);
    }

    /**
     * Handles the word after the command of one line.
     *
     * @return an error message that stops parsing, or null to go on
     */
    @Nullable
    protected abstract String parseLine(@NotNull String word, @NotNull TodoToken token, String line);
}
