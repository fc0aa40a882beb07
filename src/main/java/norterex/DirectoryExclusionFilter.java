package norterex;

import java.nio.file.Path;

/**
 * Decides which directories file monitoring leaves out.
 */
public interface DirectoryExclusionFilter {

    boolean isDirectoryExcluded(Path directory);
}
