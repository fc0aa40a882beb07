package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Moves through the tree being built as the Subversion edit enters, adds and deletes its directories
 * and files, and passes the properties of the edit on to it. With properties ignored
 * only the directory properties that describe children are passed.
 */
public class PropertyEditor extends AbstractSvnEditor {

    private final ChangeVisitor container;
    private final GitSvnRepository repository;
    private final SvnRemote remote;
    private final PathFilter filter;
    private final boolean ignoreProps;
    private final boolean ignoreBranches;
    private final boolean ignoreTags;
    private final boolean ignoreCopies;

    public PropertyEditor(ChangeVisitor container, GitSvnRepository repository, SvnRemote remote, PathFilter filter,
                          boolean ignoreProps, boolean ignoreBranches, boolean ignoreTags, boolean ignoreCopies) {
        this.container = container;
        this.repository = repository;
        this.remote = remote;
        this.filter = filter;
        this.ignoreProps = ignoreProps;
        this.ignoreBranches = ignoreBranches;
        this.ignoreTags = ignoreTags;
        this.ignoreCopies = ignoreCopies;
    }

    // The edit drive below a branch root moves through the container's tree: directories and
    // files are entered (added ones replace what was there), left and deleted by their last segment.

    @Override
    public void addDir(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
        container.applyChange(PathUtils.lastSegment(path), true, false);
    }

    @Override
    public void openDir(@NotNull String path, long revision) {
        container.applyChange(PathUtils.lastSegment(path), false, false);
    }

    @Override
    public void closeDir() {
        container.moveToParent();
    }

    @Override
    public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
        container.selectPath(PathUtils.lastSegment(path), true, false);
    }

    @Override
    public void openFile(@NotNull String path, long revision) {
        container.selectPath(PathUtils.lastSegment(path), false, false);
    }

    @Override
    public void closeFile(@NotNull String path, @Nullable String checksum) {
        container.moveUp();
    }

    @Override
    public void deleteEntry(@NotNull String path, long revision) {
        container.enterPath(PathUtils.lastSegment(path));
    }

    @Override
    public void changeDirProperty(@NotNull String name, @Nullable SVNPropertyValue value) {
        if (ignoreProps && !PathFilter.isSpecialProperty(name)) {
            return;
        }
        container.changeNodeProperty(name, value);
    }

    @Override
    public void changeFileProperty(@NotNull String path, @NotNull String name, @Nullable SVNPropertyValue value) {
        if (ignoreProps && !PathFilter.isAlwaysSentProperty(name)) {
            return;
        }
        container.changeProperty(name, value);
    }
}
