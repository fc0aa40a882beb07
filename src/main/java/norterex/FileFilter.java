package norterex;

import java.nio.file.Path;

import com.miratra.common.io.FileRoot;
import org.jetbrains.annotations.NotNull;

/**
 * Decides which files of a root a file chooser lists: only files in the root (with recursive, at
 * any depth, otherwise only its direct children) that the subclass accepts.
 */
public abstract class FileFilter {
    @NotNull
    private final FileRoot root;
    private final boolean recursive;

    protected FileFilter(@NotNull FileRoot root, boolean recursive) {
        this.root = root;
        this.recursive = recursive;
    }

    protected abstract boolean accepts(Path path);

    @NotNull
    public FileRoot getRoot() {
        return root;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public final boolean accept(@NotNull Path path) {
        if (!root.contains(path)) {
            return false;
        }
        if (!recursive) {
            Path parent = path.toAbsolutePath().normalize().getParent();
            if (parent == null || !parent.equals(root.getPath().toAbsolutePath().normalize())) {
                return false;
            }
        }
        return accepts(path);
    }
}
