package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
 */
public final class OutputLog implements ExecContext, MenuInstaller {
    @NotNull
    private final CommandRegistry commands;
    @NotNull
    private final LastChangedProvider formatter;
    /** Newest first; guarded by itself. */
    private final List<Block> blocks = new ArrayList<>();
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
    private boolean disposed;

    public OutputLog(@NotNull CommandRegistry commands, @NotNull LastChangedProvider formatter) {
        this.commands = commands;
        this.formatter = formatter;
    }

    /** A new block for the command; its lines show up as they are written. */
    @NotNull
    @Override
    public OutputSink create(@NotNull RefreshOptions options) {
        final Block block = new Block(options);
        synchronized (blocks) {
            blocks.add(0, block);
            blocksByTask.put(options, block);
        }
        refresh();
        return block;
    }

    /** The block of the command, null when it has none or it was cleared. */
    @Nullable
    public OutputSink findEntry(@NotNull RefreshOptions task) {
        synchronized (blocks) {
            return blocksByTask.get(task);
        }
    }

    /** Removes the output of all commands. */
    public void clear() {
        synchronized (blocks) {
            blocks.clear();
            blocksByTask.clear();
        }
        refresh();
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

    /** The action that removes the output of all commands. */
    @NotNull
    @Override
    public ActionBase getClearOutputAction() {
        return new ActionBase("Clear Output") {
            @Override
            protected void execute() {
                clear();
            }
        };
    }

    /** The action that moves the focus into the Output view. */
    @NotNull
    public ActionBase create() {
        final ActionBase action = new ActionBase("Output") {
            @Override
            protected void execute() {
                if (text != null && !text.isDisposed()) {
                    text.setFocus();
                }
            }
        };
        action.setKeyBinding(commands.getKeyStroke(CommandIds.OUTPUT));
        return action;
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

    /** Shows the current blocks; output may come from any thread. */
    private void refresh() {
        if (disposed) {
            return;
        }
        UiThread.invokeLater(this::render, this);
    }

    private void render() {
        final StyledText target = text;
        if (disposed || target == null || target.isDisposed()) {
            return;
        }
        final StringBuilder content = new StringBuilder();
        synchronized (blocks) {
            for (Block block : blocks) {
                block.appendTo(content);
            }
        }
        target.setText(content.toString());
    }

    /** The output of one command. */
    private final class Block implements OutputSink, Output, CommandListener {
        @NotNull
        private final RefreshOptions task;
        private final long startTime = System.currentTimeMillis();
        private final List<String> lines = new ArrayList<>();
        @Nullable
        private String message;
        private boolean finished;
        private boolean failed;

        Block(@NotNull RefreshOptions task) {
            this.task = task;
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
                add(line);
            }
        }

        @Override
        public void writeError(@NotNull String line) {
            add(line);
        }

        @Override
        public void showExecutedCommand(@Nullable Path directory, @NotNull List command) {
            add((directory != null ? directory + "> " : "") + String.join(" ", (List<String>) command));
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
            add(line);
        }

        /** Ends the block with the message, or the task's success message; a cause is reported. */
        @Nullable
        @Override
        public Result openSession(@Nullable String message, @Nullable GitException2 cause) {
            synchronized (blocks) {
                this.finished = true;
                this.failed = cause != null;
                this.message = message != null ? message : cause == null ? task.getSuccessMessage() : cause.getMessage();
            }
            refresh();
            if (cause == null) {
                return null;
            }
            return parent -> ErrorReporter.report(cause, false, parent);
        }

        private void add(@NotNull String line) {
            synchronized (blocks) {
                lines.add(line);
            }
            refresh();
        }

        /** Called while blocks is locked. */
        void appendTo(@NotNull StringBuilder content) {
            content.append('[').append(formatter.getFormatter().format(new Date(startTime))).append("] ")
                   .append(task.getName()).append(finished ? "" : " ...").append('\n');
            for (String line : lines) {
                content.append("  ").append(line).append('\n');
            }
            if (message != null) {
                content.append(failed ? "  Failed: " : "  ").append(message).append('\n');
            }
        }
    }
}
