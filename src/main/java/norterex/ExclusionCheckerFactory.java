package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Decides, per watched directory tree, which directories file monitoring leaves out.
 */
public interface ExclusionCheckerFactory {

    /** Leaves no directory out. */
    DirectoryExclusionFilter NO_EXCLUSION = directory -> false;

    /** The exclusions for the tree at the path. */
    @NotNull
    DirectoryExclusionFilter createExclusionChecker(Path path);

    /** Whether a change of the file may change what is excluded, e.g. a .gitignore file. */
    boolean isConfigFile(Path file);
}
