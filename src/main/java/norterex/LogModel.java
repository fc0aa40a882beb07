package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * What a file log window shows: the path, its log, the commit chooser with the loaded history and
 * the selection. open shows it in a new log window.
 */
public final class LogModel {
    @NotNull
    private final RepoPath path;
    @NotNull
    private final FileLog fileLog;
    @NotNull
    private final BranchCache chooser;
    @NotNull
    private final HistoryContext historyContext;
    @NotNull
    private final LogHistoryProvider historyProvider;
    @NotNull
    private final ChooserSelection selection;

    public LogModel(@NotNull RepoPath path, @NotNull FileLog fileLog, @NotNull BranchCache chooser, @NotNull HistoryContext historyContext,
                    @NotNull LogHistoryProvider historyProvider, @NotNull ChooserSelection selection) {
        this.path = path;
        this.fileLog = fileLog;
        this.chooser = chooser;
        this.historyContext = historyContext;
        this.historyProvider = historyProvider;
        this.selection = selection;
    }

    /**
     * Opens a log window for the model and returns it; with activate it is brought to the front.
     */
    @NotNull
    public HgLogView open(boolean activate) {
        final HgLogView view = new HgLogView(path, fileLog, chooser, historyContext, historyContext.getRepoAccess(), selection);
        view.open();
        final Shell shell = view.getShell();
        if (activate && shell != null && !shell.isDisposed()) {
            shell.forceActive();
        }
        return view;
    }

    /**
     * Where the history shown in the window comes from.
     */
    @NotNull
    public LogHistoryProvider getHistoryProvider() {
        return historyProvider;
    }
}
