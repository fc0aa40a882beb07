package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.miratra.q.io.FileHandle;
import com.miratra.q.io.IoUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A conflict solver window: the left and right versions beside the result, which can be edited
 * and saved while solving. Conflict markers left in the result are reported when saving.
 */
public abstract class ToolPanelBase {

    private static final String CONFLICT_MARKER = "<<<<<<<";
    private static final int TAB_WIDTH = 4;

    @NotNull
    private final String title;
    private final boolean readOnly;
    @Nullable
    private final ActionBase baseChangesAction;
    @NotNull
    protected final PanelOptions options;
    @NotNull
    private final WindowContext windowContext;
    @NotNull
    private final UiContext uiContext;
    private final List<ConflictEvents> conflictListeners = new ArrayList<>();

    @Nullable
    private Shell shell;
    private Label leftLabel;
    private Label resultLabel;
    private Label rightLabel;
    private StyledText leftText;
    private StyledText resultText;
    private StyledText rightText;
    private Button saveButton;
    @Nullable
    private Font font;

    @Nullable
    private ConflictSource source;
    @Nullable
    private CompareSideImpl editableSide;
    @Nullable
    private FileHandle resultHandle;
    @Nullable
    private byte[] loadedBytes;

    protected ToolPanelBase(@NotNull String title, boolean readOnly, @Nullable ActionBase baseChangesAction,
                            @NotNull PanelOptions options, @NotNull WindowContext windowContext, @NotNull UiContext uiContext) {
        this.title = title;
        this.readOnly = readOnly;
        this.baseChangesAction = baseChangesAction;
        this.options = options;
        this.windowContext = windowContext;
        this.uiContext = uiContext;
    }

    /**
     * The source showing a conflict's files, with the working tree file (the set's right file, which
     * the solver edits) as result; second is the handle of that file.
     */
    @NotNull
    public static ControlPair createConflictSource(@NotNull ConflictFileSet files, boolean solving) {
        return createConflictSourceFor(files, solving, files.getRightFile(), files.getRightContent());
    }

    /**
     * The source showing a conflict's files with the given file as result; second is the handle
     * of that file.
     */
    @NotNull
    public static ControlPair createConflictSourceFor(@NotNull ConflictFileSet files, boolean solving, @NotNull Path resultFile,
                                                      @NotNull LocalContent resultContent) {
        return new ControlPair(new ConflictSource(files, resultFile, resultContent, solving), FileHandle.ofFile(resultFile));
    }

    /**
     * Creates the window; subclasses call it at the end of their constructor.
     */
    protected final void initialize() {
        final Display display = Display.getDefault();
        final Shell newShell = new Shell(display, SWT.SHELL_TRIM);
        newShell.setText(title);
        shell = newShell;
        initShell(newShell);
    }

    /**
     * Fills the window; subclasses may register their listeners here.
     */
    protected void initShell(@NotNull Shell shell) {
        final GridLayout layout = new GridLayout(1, false);
        shell.setLayout(layout);

        final Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayout(new GridLayout(7, false));
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        saveButton = new Button(buttons, SWT.PUSH);
        saveButton.setText("Save");
        saveButton.setEnabled(!readOnly);
        saveButton.addListener(SWT.Selection, e -> save(false));
        // The commands of the action table's "Conflict Solver" group, run by their buttons and keys.
        final List<ActionBase> commands = Arrays.asList(createCommand(ConflictSolverActions.SAVE_AND_RESOLVE, !readOnly, () -> save(true)),
                                                        createCommand(ConflictSolverActions.PREVIOUS_CONFLICT, true, () -> moveToConflict(false)),
                                                        createCommand(ConflictSolverActions.NEXT_CONFLICT, true, () -> moveToConflict(true)));
        for (ActionBase command : commands) {
            MenuItemFactory.createButton(command, buttons);
        }
        final Listener keys = event -> {
            for (ActionBase command : commands) {
                final KeystrokeBinding key = command.getKeyBinding();
                if (event.display.getActiveShell() == shell && key != null && key.matches(event) && command.isEnabled()) {
                    event.doit = false;
                    command.invoke();
                    return;
                }
            }
        };
        AcceleratorHandler.addFilterListener(keys, shell.getDisplay());
        shell.addListener(SWT.Dispose, e -> AcceleratorHandler.removeFilterListener(keys, e.display));
        for (String side : new String[] { "Take Left", "Take Right" }) {
            final Button take = new Button(buttons, SWT.PUSH);
            take.setText(side);
            take.setEnabled(!readOnly);
            take.addListener(SWT.Selection, e -> takeSide(side.endsWith("Left")));
        }
        if (baseChangesAction != null) {
            MenuItemFactory.createButton(baseChangesAction, buttons);
        }

        final SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        leftText = createPane(sash, true);
        leftLabel = (Label) leftText.getParent().getChildren()[0];
        resultText = createPane(sash, readOnly);
        resultLabel = (Label) resultText.getParent().getChildren()[0];
        rightText = createPane(sash, true);
        rightLabel = (Label) rightText.getParent().getChildren()[0];
        applySettings();

        shell.setSize(1100, 700);
        shell.addListener(SWT.Dispose, e -> {
            for (ConflictEvents listener : new ArrayList<>(conflictListeners)) {
                listener.onClose();
            }
            disposeListeners();
        });
    }

    /**
     * Undoes the registrations of the window when it is closed.
     */
    protected void disposeListeners() {
        conflictListeners.clear();
        if (font != null && !font.isDisposed()) {
            font.dispose();
        }
    }

    /**
     * Applies the text settings: a fixed width font and the tab width.
     */
    protected void applySettings() {
        if (isDisposed()) {
            return;
        }
        final Display display = shell.getDisplay();
        final FontData system = display.getSystemFont().getFontData()[0];
        final Font newFont = new Font(display, "Monospace", system.getHeight(), SWT.NORMAL);
        for (StyledText text : Arrays.asList(leftText, resultText, rightText)) {
            text.setFont(newFont);
            text.setTabs(TAB_WIDTH);
        }
        if (font != null && !font.isDisposed()) {
            font.dispose();
        }
        font = newFont;
    }

    public final void open() {
        if (isDisposed()) {
            return;
        }
        shell.open();
        for (ConflictEvents listener : new ArrayList<>(conflictListeners)) {
            listener.onOpen();
        }
    }

    public final boolean isDisposed() {
        return shell == null || shell.isDisposed();
    }

    public final void bringToFront() {
        if (!isDisposed()) {
            Composites.bringToFront(shell);
        }
    }

    public final void addConflictListener(@NotNull ConflictEvents listener) {
        conflictListeners.add(listener);
    }

    /**
     * Shows the conflict.
     *
     * @param editableSide the working tree file being solved, or null for a view that does not solve
     * @param resultHandle the contents of the result file, to notice changes by others; null for none
     */
    public final void setInput(@NotNull ConflictSource source, @NotNull String leftTitle, @NotNull String rightTitle,
                               @NotNull String baseTitle, @Nullable CompareSideImpl editableSide, @Nullable FileHandle resultHandle) {
        this.source = source;
        this.editableSide = editableSide;
        this.resultHandle = resultHandle;
        if (isDisposed()) {
            return;
        }
        leftLabel.setText(leftTitle);
        rightLabel.setText(baseTitle);
        resultLabel.setText(editableSide != null ? editableSide.getFile().getName() : rightTitle);
        reloadContents();
    }

    /**
     * Reads the files again.
     */
    public final void reloadContents() {
        if (isDisposed() || source == null) {
            return;
        }
        try {
            leftText.setText(source.readLeft());
            rightText.setText(source.readRight());
            resultText.setText(source.readResult());
            loadedBytes = resultHandle != null ? resultHandle.read(IoUtils::readAll) : null;
        } catch (IOException | OperationFailedException e) {
            Dialogs.showError("sgConflictSolverLoad", title, "Could not read the conflicting files.", e.getMessage(), false, windowContext);
        }
        shell.layout(true, true);
    }

    /**
     * Solves the conflict of the result whose markers enclose the cursor, else the first one after
     * it, else the last one, with the lines of the left or the right side between its conflict markers.
     */
    private void takeSide(boolean left) {
        if (readOnly || isDisposed()) {
            return;
        }
        final ConflictDetector markers = options.getCompareModes();
        final int caretLine = resultText.getLineAtOffset(resultText.getCaretOffset());
        int start = -1;
        for (int line = 0; line < resultText.getLineCount(); line++) {
            final String text = resultText.getLine(line);
            if (markers.isConflictStart(text)) {
                start = line;
            }
            // the conflict starting at or after the caret line, or the one whose end is at or after it
            if (start >= 0 && line >= caretLine && (line == start || markers.isConflictEnd(text))) {
                break;
            }
        }
        if (start < 0) {
            return;
        }
        final StringBuilder ours = new StringBuilder();
        final StringBuilder theirs = new StringBuilder();
        StringBuilder part = ours;
        int end = start + 1;
        for (; end < resultText.getLineCount(); end++) {
            final String line = resultText.getLine(end);
            if (line.startsWith(">>>>>>>")) {
                break;
            }
            if (line.startsWith("|||||||")) {
                part = null;
            } else if (line.startsWith("=======")) {
                part = theirs;
            } else if (part != null) {
                part.append(line).append(resultText.getLineDelimiter());
            }
        }
        final int from = resultText.getOffsetAtLine(start);
        final int to = end + 1 < resultText.getLineCount() ? resultText.getOffsetAtLine(end + 1) : resultText.getCharCount();
        resultText.replaceTextRange(from, to - from, (left != source.getFiles().isSwapped() ? ours : theirs).toString());
    }

    /**
     * Moves the caret to the start of the next or the previous conflict of the result, if any.
     */
    private void moveToConflict(boolean next) {
        if (isDisposed()) {
            return;
        }
        final int caretLine = resultText.getLineAtOffset(resultText.getCaretOffset());
        int target = -1;
        for (int line = 0; line < resultText.getLineCount(); line++) {
            if (options.getCompareModes().isConflictStart(resultText.getLine(line))
                && (next ? line > caretLine && target < 0 : line < caretLine)) {
                target = line;
            }
        }
        if (target >= 0) {
            resultText.setSelection(resultText.getOffsetAtLine(target));
        }
    }

    /**
     * An action of the window for the command, named as the action table names it and bound to its key stroke.
     */
    @NotNull
    private ActionBase createCommand(@NotNull Action action, boolean enabled, @NotNull Runnable body) {
        final ActionTable.Entry entry = (ActionTable.Entry) options.getContext().getRepositoryHandle().getEntry(action);
        final ActionBase command = new ActionBase(entry.getTitle()) {
            @Override
            protected void execute() {
                body.run();
            }
        };
        command.setEnabled(enabled);
        command.setKeyBinding(options.getContext().getStatusProvider().getKeyStroke(action));
        return command;
    }

    /**
     * Saves the result; then asks whether to mark the file resolved, or with resolve marks it so
     * and closes the window.
     */
    private void save(boolean resolve) {
        if (readOnly || source == null || !source.isSolving() || isDisposed()) {
            return;
        }
        try {
            if (resultHandle != null && loadedBytes != null
                && !Arrays.equals(loadedBytes, resultHandle.read(IoUtils::readAll))
                && !Dialogs.confirm("sgConflictSolverOverwrite", title, "The file has been changed by another program.",
                                    "Do you want to overwrite these changes?", "Overwrite", false, windowContext)) {
                return;
            }
            final String text = resultText.getText();
            source.writeResult(text);
            loadedBytes = resultHandle != null ? resultHandle.read(IoUtils::readAll) : null;
            for (ConflictEvents listener : new ArrayList<>(conflictListeners)) {
                listener.refresh();
            }
            if (resolve) {
                options.getSolverFactory().markResolved();
                shell.close();
                return;
            }
            final boolean unsolved = text.contains(CONFLICT_MARKER);
            options.getSolverFactory().onResolved(unsolved, () -> {
                if (!isDisposed()) {
                    shell.close();
                }
            }, windowContext);
        } catch (IOException | OperationFailedException e) {
            for (ConflictEvents listener : new ArrayList<>(conflictListeners)) {
                listener.onError();
            }
            Dialogs.showError("sgConflictSolverSave", title, "Could not save '" + source.getResultFile() + "'.", e.getMessage(), false, windowContext);
        }
    }

    @NotNull
    private static StyledText createPane(@NotNull Composite parent, boolean readOnly) {
        final Composite pane = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        pane.setLayout(layout);
        final Label label = new Label(pane, SWT.NONE);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final StyledText text = new StyledText(pane, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | (readOnly ? SWT.READ_ONLY : 0));
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return text;
    }
}
