package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Keeps svn:executable in the file mode: an executable file of the Git tree has svn:executable
 * "*", and a file that gets the property from the Subversion side is recorded as executable.
 */
public final class ExecutableBitHandler extends NoOpHandler {
    private static final String PROPERTY = "svn:executable";
    private static final Map EXECUTABLE = Collections.singletonMap(PROPERTY, SVNPropertyValue.create("*"));

    /** The paths of the files that are executable. */
    private final Set<String> executables = new HashSet<>();

    @Override
    public boolean isSpecialProperty(String name) {
        return PROPERTY.equals(name);
    }

    @Override
    public void onDirectoryEntered(TreeEntry model, String dirPath, boolean isParentSymlink) {
        if (!(model instanceof GitTreeDirectory)) {
            return;
        }
        final GitTreeDirectory directory = (GitTreeDirectory) model;
        for (GitTreeEntry entry : directory.getEntries()) {
            if (entry.getFileMode() == EntryType.FILE && directory.isExecutable(entry.getPath())) {
                executables.add(PathUtils.joinPath(dirPath, entry.getPath()));
            }
        }
    }

    @Override
    public void updateSymlinkTargets(TreeEntry model, String prefix) {
        // The mode is a property of the entry in both forms; no entry changes here.
    }

    @Override
    public Map getProperties(TreeEntry model, String entryPath) {
        return executables.contains(entryPath) ? EXECUTABLE : GitTreeEntry.EMPTY_MAP;
    }

    @Override
    public PathMapSource getPropertyValue(TreeEntry model, String entryPath) {
        return null;
    }

    @Override
    public void setProperty(TreeEntry model, String path, String name, SVNPropertyValue value) {
        if (!PROPERTY.equals(name)) {
            return;
        }
        if (value == null) {
            executables.remove(path);
        } else {
            executables.add(path);
        }
    }
}
