package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The ignore patterns of a Mercurial root, as its .hgignore file lists them.
 */
public final class RootFilters {

    private static final RootFilters EMPTY = new RootFilters(Collections.emptyList());

    @NotNull
    private final List<String> patterns;

    private RootFilters(@NotNull List<String> patterns) {
        this.patterns = patterns;
    }

    @NotNull
    public static RootFilters empty() {
        return EMPTY;
    }

    /** Reads the root's .hgignore; without one, or when it cannot be read, there are none. */
    @NotNull
    public static RootFilters fromRepository(@NotNull LocalHgRepository repository) {
        final Path file = repository.getRoot().resolve(".hgignore");
        if (!Files.isRegularFile(file)) {
            return EMPTY;
        }
        final List<String> patterns = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                final String trimmed = line.trim();
                // Comments, empty lines and "syntax:" switches are no patterns.
                if (!trimmed.isEmpty() && !trimmed.startsWith("#") && !trimmed.startsWith("syntax:")) {
                    patterns.add(trimmed);
                }
            }
        }
        catch (IOException e) {
            return EMPTY;
        }
        return patterns.isEmpty() ? EMPTY : new RootFilters(Collections.unmodifiableList(patterns));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RootFilters && patterns.equals(((RootFilters) other).patterns);
    }

    @Override
    public int hashCode() {
        return patterns.hashCode();
    }
}
