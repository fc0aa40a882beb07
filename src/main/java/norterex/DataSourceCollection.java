package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Data sources collected in order, e.g. the files of a selection.
 */
public final class DataSourceCollection {

    private final List<DataSource> files = new ArrayList<>();

    /**
     * Every element must be a DataSource.
     */
    public void addAll(@NotNull Collection sources) {
        for (final Object source : sources) {
            files.add((DataSource) source);
        }
    }

    @NotNull
    public List<DataSource> getFiles() {
        return Collections.unmodifiableList(files);
    }
}
