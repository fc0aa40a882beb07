/*
 * A context action that saves the uncommitted changes of the selected repository as a shelve named
 * after the current local time. It applies only when the context has a repository graph and is
 * enabled only while the browser state reports uncommitted changes. perform schedules a
 * ShelveOperation on the host, which shelves in a repository session and then reports the
 * repository as changed.
 */
package norterex;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Shelves all local changes of the repository, untracked files included, under a name made of
 * the current time.
 */
public final class StashSaveAction extends ContextAction {

    public StashSaveAction(@NotNull ActionContext context, @NotNull ActionEnvironment environment) {
        super(context, environment);
        init();
    }

    @Override
    protected boolean isApplicable(@NotNull GenericNode node) {
        return ((ActionContext) node).getGraph() != null;
    }

    @Override
    protected boolean isEnabled(@NotNull Object node) {
        return ((ActionContext) node).getBrowserState().hasUncommittedChanges();
    }

    @Override
    protected void perform(@NotNull Object node) {
        final RepositoryGraph repository = Assertions.notNull(((ActionContext) node).getGraph());
        // The pattern gives names of the form shelve-YYYYMMDD-HHMMSS at one-second resolution, so
        // two shelves started within the same second get the same name.
        final String name = "shelve-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        environment.getHost().scheduleOperation(new ShelveOperation(repository, name), new TaskName("Shelve"));
    }

    private static final class ShelveOperation extends RepositorySetOperation {
        private final String name;

        ShelveOperation(@NotNull RootedRepository repository, @NotNull String name) {
            super(repository);
            this.name = name;
        }

        @Override
        protected void process(@NotNull DataSource dataSource, @NotNull RepositorySession session, @NotNull Output output,
                               @NotNull OperationChangeListener changeStatus, @NotNull ProgressDisplay options,
                               @NotNull ProgressMonitor monitor) throws OperationFailedException {
            logger.info("Shelve " + dataSource + " as " + name);
            // The change notice on the next line is sent only if shelve returns without throwing.
            session.getShelves().shelve(name, true, output.getMode());
            changeStatus.notifyChanged(dataSource, ChangeKind.CHANGED, true);
        }
    }
}
