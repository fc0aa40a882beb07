package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The "directories" pane of a Mercurial project window: the tree of its open repositories.
 */
final class RepositoryTreeTab extends FocusablePane {
    @NotNull
    private final RepositoryPanel owner;

    RepositoryTreeTab(@NotNull RepositoryPanel owner, @NotNull String id, @NotNull String title, @NotNull FocusGroupTracker tracker) {
        super(id, title, tracker);
        this.owner = owner;
    }

    @NotNull
    @Override
    protected Control buildControl(@NotNull Composite parent) {
        return owner.fileTable.createRepositoryTree(parent);
    }

    /**
     * The tool bar beside the title; it is the panel's status bar, which RepositoryPanel.open fills
     * with the repository menu, so this runs before open.
     */
    @Override
    protected Control createControl(@NotNull Composite parent) {
        owner.statusBar = ControlWrapper.create(parent);
        return owner.statusBar.getControl();
    }

    @Override
    protected Set<Control> getFocusableControls() {
        final Control tree = owner.fileTable.getRepositoryTree();
        return tree != null ? Collections.singleton(tree) : Collections.emptySet();
    }
}
