package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The files of a selection that an action applies to, with their repositories.
 */
public final class FileReferenceSelection {
    @NotNull
    private final Repositories repositories;

    public FileReferenceSelection(@NotNull Collection<? extends DataSource> files) {
        this.repositories = new Repositories(files);
    }

    @NotNull
    public Repositories getRepositories() {
        return repositories;
    }

    /** The files of the selection, with their repositories. */
    public static final class Repositories {
        private final List<DataSource> files = new ArrayList<>();

        Repositories(@NotNull Collection<? extends DataSource> selected) {
            files.addAll(selected);
        }

        @NotNull
        public List<DataSource> getAll() {
            return Collections.unmodifiableList(files);
        }
    }
}
