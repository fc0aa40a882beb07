package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The files chosen to be added to version control.
 */
public final class AddSelection {
    @NotNull
    private final List<RepoFile> files;

    public AddSelection(@NotNull List<RepoFile> files) {
        this.files = Collections.unmodifiableList(new ArrayList<>(files));
    }

    /** The chosen files, in the order they were listed. */
    @NotNull
    public List<RepoFile> getPaths() {
        return files;
    }
}
