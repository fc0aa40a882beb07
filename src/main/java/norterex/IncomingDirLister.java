/*
 * Finds the subdirectories of an import directory whose names start with "incoming-", in the
 * sorted order given by listSortedFiles.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class IncomingDirLister {

    public IncomingDirLister(File importDir) {
        dir = importDir;
    }

    @NotNull
    public Collection listIncomingDirs() {
        // A missing or unreadable directory gives an empty array here, so the result is then
        // empty.
        File[] topDirs = SvnFileUtils.listSortedFiles(dir);
        List dirs = new ArrayList();
        for (File subdir : topDirs) {
            if (isIncomingDir(subdir)) {
                dirs.add(subdir);
            }
        }
        return dirs;
    }

    public static boolean isIncomingDir(@NotNull File path) {
        // The name is checked before isDirectory, so non-matching entries cost no filesystem call.
        return path.getName().startsWith("incoming-") && path.isDirectory();
    }

    private final File dir;
}
