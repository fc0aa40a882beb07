package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Output view of a window: the output of every command the window runs, newest command first.
 * Each command's output is an {@link OutputBlock} below the view's {@link OutputCleaner} root; the
 * lines a block takes are copied into its entries by an {@link OutputSynchronizer}.
 */
public final class OutputLog implements ExecContext, MenuInstaller, SyncLock {
    @NotNull
    private final CommandRegistry commands;
    @NotNull
    private final LastChangedProvider formatter;
    /** The blocks, newest first; changed on the UI thread only, under the lock. */
    private final OutputCleaner root = new OutputCleaner();
    private final OutputVisitor visitor = new OutputVisitor();
    private final VisitContext visitContext = new VisitContext() {
    };
    private final ReentrantLock lock = new ReentrantLock();
    /** Guarded by itself. */
    private final Map<RefreshOptions, Block> blocksByTask = new IdentityHashMap<>();
    @Nullable
    private ControlWrapper toolbar;
    @Nullable
    private StyledText text;
    @Nullable
    private ActionGroup group;
    @Nullable
    private ActionMap context;
    /** The tool bar items given as a toolbar of commands; null while bound to a group. */
    @Nullable
    private ItemVisitor items;
    /** The number of blocks last shown; guarded by the lock. */
    private int shownBlocks;
    private boolean disposed;

    public OutputLog(@NotNull CommandRegistry commands, @NotNull LastChangedProvider formatter) {
        this.commands = commands;
        this.formatter = formatter;
        root.setLock(this);
    }

    /** A new block for the command; its lines show up as they are written. */
    @NotNull
    @Override
    public OutputSink create(@NotNull RefreshOptions options) {
        final Block block = new Block(options);
        synchronized (blocksByTask) {
            blocksByTask.put(options, block);
        }
        UiThread.invokeLater(() -> {
            acquire();
            try {
                root.addBlock(block.entry);
            } finally {
                release();
            }
            render();
        }, this);
        return block;
    }

    /** The block of the command, null when it has none or it was cleared. */
    @Nullable
    public OutputSink findEntry(@NotNull RefreshOptions task) {
        synchronized (blocksByTask) {
            final Block block = blocksByTask.get(task);
            // A finished block that was cleared from the view is forgotten.
            if (block != null && block.entry.getStartTime() != 0L && block.entry.getOwner() == null) {
                blocksByTask.remove(task);
                return null;
            }
            return block;
        }
    }

    /** Removes the output of all finished commands. */
    public void clear() {
        root.cleanAll();
        UiThread.invokeLater(this::render, this);
    }

    @NotNull
    public FocusablePane createPane(@NotNull String id, @NotNull FocusGroupTracker tracker) {
        return new FocusablePane(id, "Output", tracker) {
            @NotNull
            @Override
            protected Control buildControl(@NotNull Composite parent) {
                return createContent(parent);
            }

            @Override
            protected Set<Control> getFocusableControls() {
                return text != null ? Collections.singleton(text) : Collections.emptySet();
            }
        };
    }

    /** Shows the group's actions, looked up in the map, in the view's toolbar. */
    public void bind(@NotNull ActionGroup group, @NotNull ActionMap context) {
        this.group = group;
        this.context = context;
        if (toolbar != null) {
            toolbar.fill(group, context);
        }
    }

    /** Shows the commands of the toolbar, looked up in the map, in the view's toolbar. */
    public void bind(@NotNull Toolbar commands, @NotNull ActionMap context) {
        this.items = acceptor -> commands.addItems(acceptor, context);
        if (toolbar != null) {
            toolbar.setContent(items);
        }
    }

    /** Shows the menu's actions in the view's toolbar. */
    @Override
    public void install(@NotNull ActionGroup menu, @NotNull ResultSink actions) {
        bind(menu, actions);
    }

    /** The action that removes the output of all finished commands. */
    @NotNull
    @Override
    public ActionBase getClearOutputAction() {
        return root.getCleaner();
    }

    /** The action of the Output view's tool bar: Clear Output. */
    @NotNull
    public ActionBase create() {
        return getClearOutputAction();
    }

    public void dispose() {
        disposed = true;
        if (toolbar != null && !toolbar.getControl().isDisposed()) {
            toolbar.getControl().dispose();
        }
        if (text != null && !text.isDisposed()) {
            text.dispose();
        }
    }

    @NotNull
    private Control createContent(@NotNull Composite parent) {
        final Composite content = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        content.setLayout(layout);
        toolbar = ControlWrapper.create(content);
        toolbar.getControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        if (items != null) {
            toolbar.setContent(items);
        } else if (group != null && context != null) {
            toolbar.fill(group, context);
        }
        text = new StyledText(content, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        render();
        return content;
    }

    @Override
    public void acquire() {
        lock.lock();
    }

    /** Blocks added or removed under the lock (e.g. by Clear Output) are shown anew. */
    @Override
    public void release() {
        final boolean changed = root.size() != shownBlocks;
        lock.unlock();
        if (changed) {
            UiThread.invokeLater(this::render, this);
        }
    }

    /** A block has taken new entries; shows them. */
    @Override
    public void publish(@NotNull VisitTarget block, boolean reveal) {
        render();
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /** Shows the current blocks, each followed by its lines; on the UI thread. */
    private void render() {
        final StyledText target = text;
        if (disposed || target == null || target.isDisposed()) {
            return;
        }
        final TextRenderer content = new TextRenderer();
        acquire();
        try {
            shownBlocks = root.size();
            for (VisitTarget block : root.getChildren()) {
                visitor.render(block, visitContext, content);
                content.appendLineBreaks(1);
                for (VisitTarget line : block.getChildren()) {
                    content.append("  ");
                    visitor.render(line, visitContext, content);
                    content.appendLineBreaks(1);
                }
            }
        } finally {
            release();
        }
        target.setText(content.getText());
    }

    /** The output of one command, written into its block. */
    private final class Block implements OutputSink, Output, CommandListener {
        @NotNull
        private final RefreshOptions task;
        @NotNull
        final OutputBlock entry;
        @NotNull
        private final OutputSynchronizer synchronizer;
        private boolean conflicts;

        Block(@NotNull RefreshOptions task) {
            this.task = task;
            this.entry = new OutputBlock(task, OutputLog.this, formatter);
            this.synchronizer = new OutputSynchronizer(entry, OutputLog.this);
        }

        @Override
        public Output getSink() {
            return this;
        }

        @Override
        public CommandListener getMode() {
            return this;
        }

        @Override
        public void writeLine(@NotNull String line) {
            if (task.accepts(line)) {
                add(new OutputLine(line, false, false, false));
            }
        }

        @Override
        public void writeError(@NotNull String line) {
            add(new OutputLine(line, true, false, false));
        }

        @Override
        public void showExecutedCommand(@Nullable Path directory, @NotNull List command) {
            add(new OutputLine((directory != null ? directory + "> " : "") + String.join(" ", (List<String>) command), false, true, false));
        }

        @Override
        public void onOutputLine(@NotNull String line) {
            writeLine(line);
        }

        @Override
        public void onError(@NotNull String message) {
            writeError(message);
        }

        @Override
        public void onWarning(@NotNull String message) {
            writeError(message);
        }

        @Override
        public void onInfoLine(@NotNull String line) {
            add(new OutputLine(line, false, false, false));
        }

        /** The command stopped on conflicts that the user has to resolve. */
        @Override
        public void onConflict() {
            conflicts = true;
        }

        /**
         * Ends the block with the message, or the task's success message; a cause is reported, and so
         * is a stop on conflicts.
         */
        @Nullable
        @Override
        public Result openSession(@Nullable String message, @Nullable OperationFailedException cause) {
            final boolean stopped = cause == null && conflicts;
            final String conflictText = task.getName() + " stopped on conflicts.";
            // A block is finished once only.
            if (entry.getStartTime() == 0L) {
                entry.getBoolean(message != null ? message : stopped ? conflictText : cause == null ? task.getSuccessMessage() : cause.getMessage(), cause != null || stopped);
                UiThread.invokeLater(OutputLog.this::render, OutputLog.this);
            }
            if (stopped) {
                return parent -> Dialogs.showWarning(null, task.getName(), conflictText,
                        "Resolve the conflicts in the working tree, then commit or continue; or abort.", false, parent);
            }
            if (cause == null) {
                return null;
            }
            return parent -> ErrorReporter.report(cause, false, parent);
        }

        private void add(@NotNull OutputLine line) {
            entry.addLine(line);
            synchronizer.requestSynchronize();
        }
    }
}
