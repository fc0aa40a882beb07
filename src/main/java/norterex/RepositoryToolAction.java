package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Runs an external tool of the user's tool list in a Mercurial project window: on the files
 * selected in the files table, else on the selected repository's root. Its enabled state follows
 * the window's selection.
 */
public final class RepositoryToolAction extends ModelComponent {
    @NotNull
    private final ToolRunner runner;

    /**
     * @param launcher runs the tools of the window's repositories
     */
    public RepositoryToolAction(@NotNull FileOpenSpec tool, @NotNull ViewActions selection, @NotNull ActionCatalog actions,
                                @NotNull ToolLauncher launcher) {
        super(selection);
        runner = ToolRunner.create(tool, actions.getHost(), launcher, new TargetAdapter(), actions.getDialogParent());
        setText(tool.getName());
        setKeyBinding(tool.getKeystroke());
        init();
    }

    @Override
    protected boolean accepts(@NotNull GenericNode node) {
        final ViewActions selection = (ViewActions) node;
        final Set roots = selection.getSelectedRepositories();
        runner.configure(null, null, selection.getSelectedFiles(), null, null, roots.size() == 1 ? (Path) roots.iterator().next() : null, null);
        return runner.isValid();
    }

    @Override
    protected void perform(@NotNull Object node) {
        runner.execute();
    }
}
