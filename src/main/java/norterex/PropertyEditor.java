package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Passes the Subversion properties of an edit on to the tree being built. With properties ignored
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
