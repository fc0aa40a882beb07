/*
 * Base job that tests a connection to a remote repository through the subclass's checkConnection
 * while showing a progress text. Success returns null. An OperationFailedException is logged and
 * turned into a deferred result that opens an error dialog for the given parent.
 */
package norterex;

import com.miratra.q.io.TextOptions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PingCommand extends AbstractJob {
    private static final JdkLogger log = LoggerFactory.getLogger("norterex.command.ping");
    private final RemoteUri repository;

    protected PingCommand(@NotNull RemoteUri repository) {
        super();
        this.repository = repository;
    }

    protected abstract void checkConnection(RemoteUri repository, ProgressDisplay context, ProgressMonitor monitor) throws OperationFailedException;

    @Override
    @Nullable
    protected final Result execute(@NotNull ProgressDisplay context, @NotNull ProgressMonitor monitor) {
        context.setText(Messages.translate("Checking connection to repository"));

        try {
            this.checkConnection(this.repository, context, monitor);
            return null;
        } catch (GitException ignored) {
            return null;
        } catch (OperationFailedException ex) {
            String errorMsg = ex.getMessage();
            log.error(errorMsg, ex);
            StringBuilder desc = new StringBuilder();
            desc.append("Please check the repository URL.");
            // Example: the error "timeout" gives "Please check the repository URL.", a blank line,
            // then "timeout"; a null or empty message adds nothing.
            if (!StringHelpers.isNullOrEmpty(errorMsg)) {
                desc.append("\n\n");
                desc.append(errorMsg);
            }

            // The dialog is built only when the result is run with a parent, and it is titled with
            // the clone label.
            return (parent) -> {
                Dialogs dlg = Dialogs.create("sgPingRepositoryFailed", CloneMenuNames.getCloneLabel(), "Could not connect to the repository '" + this.repository.toDisplayString(false) + "'.", desc.toString(), false, parent);
                dlg.setOptions(new TextOptions(false, false, false), MessageType.DEFAULT);
                dlg.setResultHandler(DialogResultHandler.DEFAULT);
            };
        }
    }
}
