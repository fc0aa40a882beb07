package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.miratra.common.io.FileRoot;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides which files of a root a file chooser lists: only files in the root (with recursive, at
 * any depth, otherwise only its direct children) that the subclass accepts.
 */
public abstract class FileFilter {
    /**
     * Lists directories for the file choosers off the UI thread; installed with the look and
     * feel. Before that, directories are listed on the calling thread.
     */
    @Nullable
    private static volatile BackgroundContext executor;

    /** Makes file choosers list directories with the executor, off the UI thread. */
    public static void install(@NotNull BackgroundContext executor) {
        FileFilter.executor = executor;
    }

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

    /**
     * Lists the accepted entries directly in the root, sorted, and hands them to the consumer: on
     * the UI thread when listed by the installed executor, else at once.
     */
    public final void listAccepted(@NotNull Consumer<List<Path>> consumer) {
        final BackgroundContext background = executor;
        if (background == null) {
            consumer.accept(listAccepted());
            return;
        }
        background.execute(() -> {
            final List<Path> paths = listAccepted();
            UiThread.invokeLater(() -> consumer.accept(paths));
        });
    }

    @NotNull
    private List<Path> listAccepted() {
        try (Stream<Path> entries = Files.list(root.getPath())) {
            return entries.filter(this::accept).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            // An unreadable directory offers nothing.
            return Collections.emptyList();
        }
    }
}
