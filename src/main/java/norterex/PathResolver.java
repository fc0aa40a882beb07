package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns repository-relative paths into file system paths, and file names into name patterns.
 */
public class PathResolver {

    /** The path inside the directory. */
    @NotNull
    public static Path resolve(@NotNull Path directory, @NotNull RepoPath path) {
        return RepoPath.resolveIn(directory, path);
    }

    /** The paths inside the repository, in the same order. */
    @NotNull
    public static List<Path> resolve(@NotNull List<RepoPath> paths, @NotNull RootedRepository repository) throws PathException {
        final List<Path> result = new ArrayList<>(paths.size());
        for (RepoPath path : paths) {
            result.add(repository.resolve(path));
        }
        return result;
    }

    /** The root directories of the repositories. */
    @NotNull
    public static Set<Path> resolveAll(@NotNull Collection<? extends RootedRepository> repositories) {
        final Set<Path> result = new LinkedHashSet<>();
        for (RootedRepository repository : repositories) {
            result.add(repository.getPath());
        }
        return result;
    }

    /**
     * A pattern that all file names match: the name itself for one file or equal names, else with
     * wildcards "*.ext" when all share the extension, else "*". Without wildcards only a common
     * name is given, else null.
     */
    @Nullable
    public static String getCommonPattern(@NotNull Collection<? extends DataSource> files, boolean wildcards) {
        String name = null;
        String extension = null;
        boolean sameName = true;
        boolean sameExtension = true;
        for (DataSource file : files) {
            final String fileName = file.getName();
            final int dot = fileName.lastIndexOf('.');
            final String fileExtension = dot > 0 ? fileName.substring(dot) : null;
            if (name == null) {
                name = fileName;
                extension = fileExtension;
                continue;
            }
            sameName &= name.equals(fileName);
            sameExtension &= extension != null && extension.equals(fileExtension);
        }
        if (name == null) {
            return null;
        }
        if (sameName) {
            return name;
        }
        if (!wildcards) {
            return null;
        }
        return sameExtension ? "*" + extension : "*";
    }
}
