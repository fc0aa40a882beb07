package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the user edit the message of a commit of a list: shows the message in a dialog and, when it
 * is changed, runs the command that rewrites the commit.
 */
public abstract class PresenterBase {
    @NotNull
    private final RewriteResultListener view;
    @NotNull
    private final ViewFactoryApi viewFactory;
    @Nullable
    private final Preferences preferences;
    @NotNull
    private final CommandContext commandContext;
    @NotNull
    private final UiContext uiContext;

    protected PresenterBase(@NotNull RewriteResultListener view, @NotNull ViewFactoryApi viewFactory, @Nullable Preferences preferences,
                            @NotNull CommandContext commandContext, @NotNull UiContext uiContext) {
        this.view = view;
        this.viewFactory = viewFactory;
        this.preferences = preferences;
        this.commandContext = commandContext;
        this.uiContext = uiContext;
    }

    /**
     * The command that gives the commit the new message.
     *
     * @param maxDuration how long the command may take, null for no limit
     * @param closeDialog closes the dialog once the command is done
     */
    protected abstract Operation createTask(@NotNull CommitItem subject, @NotNull String content, @Nullable String maxDuration,
                                          @NotNull RewriteResultListener options, @NotNull Runnable closeDialog);

    /** The key that edits the message of the selected commit: F2. */
    @NotNull
    public KeystrokeBinding createBinding(@NotNull ActionBase action) {
        return KeystrokeBinding.of(0, SWT.F2);
    }

    /** Whether the item's message can be edited. */
    public boolean accepts(@Nullable CommitItem item) {
        return item != null && (!(item instanceof JournalCommit) || ((JournalCommit) item).isEditable());
    }

    /** Shows the message of the item for editing; a changed message is written to the commit. */
    public void perform(@Nullable CommitItem item) {
        if (!accepts(item)) {
            return;
        }
        final String message = item instanceof CommitRow ? ((CommitRow) item).getMessage().first : "";
        final DialogParent parent = view.getShell();
        // The first commit's message dialog with the item's repository's message section, which
        // refuses an empty message.
        final CommitMessageSection section = viewFactory.createView(new ItemContext(item instanceof CommitRow ? ((CommitRow) item).getRepository() : null), null, parent);
        final EditMessageDialog dialog = new EditMessageDialog(message, section, null, null, uiContext, parent);
        dialog.open(option -> {
            if (option != AbstractDialog.OK || dialog.getMessage().equals(message)) {
                return;
            }
            final Operation task = createTask(item, dialog.getMessage(), null, view, dialog::close);
            commandContext.getOperationHost().execute(task, new TaskName("Edit Commit Message"));
        });
    }

    /**
     * What the message section is made for: the repository of the edited commit, whose log it
     * offers messages from; the section reads nothing else.
     */
    private static final class ItemContext implements CommitViewContext {
        @Nullable
        private final RootedRepository repository;

        ItemContext(@Nullable RootedRepository repository) {
            this.repository = repository;
        }

        @Nullable
        @Override
        public RootedRepository getRepository() {
            return repository;
        }

        @NotNull
        @Override
        public FileTree getExecutor() {
            throw new UnsupportedOperationException();
        }

        @NotNull
        @Override
        public Settings getCommitInfo() {
            throw new UnsupportedOperationException();
        }

        @NotNull
        @Override
        public ConfigSettings getHistory() {
            throw new UnsupportedOperationException();
        }
    }
}
