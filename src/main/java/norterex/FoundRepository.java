package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository found by a repository search: its root directory, its name and the text a list
 * shows for it.
 */
public final class FoundRepository {

    @NotNull
    final Path path;
    @NotNull
    final String name;
    @NotNull
    final String displayName;

    public FoundRepository(@NotNull Path path) {
        this.path = path;
        final Path fileName = path.getFileName();
        this.name = fileName != null ? fileName.toString() : path.toString();
        this.displayName = FileNameStrings.toDisplayString(path);
    }

    /**
     * Adds the repository to the list unless one with its path is there already; the selection, if
     * given, gets it too.
     *
     * @return whether it was added
     */
    public static boolean addIfNew(@NotNull FoundRepository found, @NotNull List list, @Nullable Set selection) {
        for (Object item : list) {
            if (((FoundRepository) item).path.equals(found.path)) {
                return false;
            }
        }
        list.add(found);
        if (selection != null) {
            selection.add(found);
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FoundRepository && path.equals(((FoundRepository) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return displayName;
    }
}
