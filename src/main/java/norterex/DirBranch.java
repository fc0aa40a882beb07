package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What the working directory state records for a branch: the files it tracks as changed.
 */
public final class DirBranch {

    @NotNull
    private final List<DirFile> files;

    public DirBranch(@NotNull List<DirFile> files) {
        this.files = Collections.unmodifiableList(files);
    }

    @NotNull
    public List<DirFile> getFiles() {
        return files;
    }
}
