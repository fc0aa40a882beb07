package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pattern file (.gitignore, .gitattributes and the like): its path in the repository and its
 * lines, in file order.
 */
public abstract class PatternEntry {
    @Nullable
    private final String path;
    protected final List lines = new ArrayList();

    protected PatternEntry() {
        this.path = null;
    }

    protected PatternEntry(@NotNull String path) {
        this.path = path;
    }

    /** The file's path, null for a file that is not in the repository. */
    @Nullable
    public String getPath() {
        return path;
    }

    /** The lines, as {@link IgnoreLine}s. */
    @NotNull
    public List getLines() {
        return Collections.unmodifiableList(lines);
    }
}
