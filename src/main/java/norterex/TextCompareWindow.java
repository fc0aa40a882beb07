package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A window showing the texts of two compared files side by side, with the lines that differ
 * highlighted. Its Changes menu takes the current change of one side into the other, editable side,
 * sets the compare settings' options for what counts as a difference, shows only the changes with
 * a line around them (compact display) and marks the line of the cursor; it also moves between the
 * changes.
 */
public class TextCompareWindow {

    /** Above this many line pairs lines are only compared at equal positions. */
    private static final long MAX_DIFF_CELLS = 4_000_000L;

    @NotNull
    protected final WindowContext appContext;
    @NotNull
    protected final ComparedFile left;
    @NotNull
    protected final ComparedFile right;
    @Nullable
    protected final DialogParent parent;
    @Nullable
    protected final Object viewState;
    @NotNull
    protected final CompareSettings compareSettings;
    @NotNull
    protected final ContextProvider context;
    @NotNull
    protected final ViewRefresher refresher;
    @NotNull
    protected final FileAccess fileAccess;
    @NotNull
    protected final CompareServices repositoryContext;
    @NotNull
    protected final CommandRunner commandRunner;

    @Nullable
    private Shell shell;
    private StyledText leftText;
    private StyledText rightText;
    /** The differing blocks, as {left start, left end, right start, right end} line ranges (end exclusive). */
    private final List<int[]> changes = new ArrayList<>();
    /** The side whose cursor tells the current change. */
    private StyledText focused;
    private boolean compact;
    private boolean showCurrentLine;
    /** The full texts while the compact display shows only the changes. */
    @Nullable
    private String[] fullTexts;
    private MenuItem takeLeftItem;
    private MenuItem takeRightItem;
    /** The side, line and former background of the line marked as the current line. */
    @Nullable
    private StyledText markedText;
    private int markedLine;
    @Nullable
    private Color markedBackground;

    /**
     * @param viewState the state of the view the window is opened from
     */
    public TextCompareWindow(@NotNull WindowContext appContext, @NotNull ComparedFile left, @NotNull ComparedFile right,
                             @Nullable DialogParent parent, @Nullable Object viewState, @NotNull CompareSettings compareSettings,
                             @NotNull ContextProvider context, @NotNull ViewRefresher refresher, @NotNull FileAccess fileAccess,
                             @NotNull CompareServices repositoryContext, @NotNull CommandRunner commandRunner) {
        this.appContext = appContext;
        this.left = left;
        this.right = right;
        this.parent = parent;
        this.viewState = viewState;
        this.compareSettings = compareSettings;
        this.context = context;
        this.refresher = refresher;
        this.fileAccess = fileAccess;
        this.repositoryContext = repositoryContext;
        this.commandRunner = commandRunner;
    }

    /**
     * The window title.
     */
    @NotNull
    protected String getTitle() {
        return "[" + left.getLabel() + "] - [" + right.getLabel() + "] - File Compare";
    }

    /**
     * Whether the side may be edited and saved.
     */
    protected boolean isEditable(@NotNull ComparedFile side) {
        return false;
    }

    /**
     * Opens the window; does nothing but report when a side is no text file.
     */
    public final void open() {
        final String leftContent;
        final String rightContent;
        try {
            fileAccess.checkTextFile(left.getLocalPath(), left.getContent());
            fileAccess.checkTextFile(right.getLocalPath(), right.getContent());
            leftContent = ConflictSource.read(left.getLocalPath(), left.getContent());
            rightContent = ConflictSource.read(right.getLocalPath(), right.getContent());
        } catch (FileOpenException e) {
            Dialogs.showError("sgFileCompareNoTextFile", getTitle(), "The files can't be compared as text.", e.getReason().toString(), false, parent);
            return;
        } catch (IOException e) {
            Dialogs.showError("sgFileCompareReadFailed", getTitle(), "The files could not be read.", e.getMessage(), false, parent);
            return;
        }

        final Display display = Display.getDefault();
        final Shell newShell = new Shell(display, SWT.SHELL_TRIM);
        shell = newShell;
        newShell.setText(getTitle());
        newShell.setLayout(new GridLayout(1, false));
        final FontData system = display.getSystemFont().getFontData()[0];
        final Font font = new Font(display, "Monospace", system.getHeight(), SWT.NORMAL);
        newShell.addListener(SWT.Dispose, e -> font.dispose());

        final SashForm sash = new SashForm(newShell, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        leftText = createPane(sash, left, font);
        rightText = createPane(sash, right, font);
        leftText.setText(leftContent);
        rightText.setText(rightContent);
        focused = rightText;
        createMenu(newShell);
        markDifferences();

        newShell.setSize(1000, 700);
        newShell.open();
    }

    @NotNull
    private StyledText createPane(@NotNull Composite parent, @NotNull ComparedFile side, @NotNull Font font) {
        final Composite pane = new Composite(parent, SWT.NONE);
        pane.setLayout(new GridLayout(2, false));
        final Label label = new Label(pane, SWT.NONE);
        label.setText(side.getPathName() + " (" + side.getLabel() + ")");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final boolean editable = isEditable(side);
        final StyledText text = new StyledText(pane, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | (editable ? 0 : SWT.READ_ONLY));
        if (editable) {
            final Button save = new Button(pane, SWT.PUSH);
            save.setText("Save");
            save.addListener(SWT.Selection, e -> save(side, text));
            text.addListener(SWT.Modify, e -> markDifferences());
        } else {
            label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        }
        text.setFont(font);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        text.addListener(SWT.FocusIn, e -> focused = text);
        text.addListener(SWT.MouseDown, e -> focused = text);
        text.addListener(SWT.KeyDown, e -> focused = text);
        // The file compare's Save key (Ctrl+S) saves the editable sides as their buttons do.
        final KeystrokeBinding saveKey = context.getStatusProvider().getKeyStroke(SaveActions.SAVE);
        text.addListener(SWT.KeyDown, e -> {
            if (saveKey != null && saveKey.matches(e)) {
                e.doit = false;
                if (isEditable(left)) {
                    save(left, leftText);
                }
                if (isEditable(right)) {
                    save(right, rightText);
                }
            }
        });
        text.addCaretListener(e -> markCurrentLine());
        return text;
    }

    /** The window's Changes menu. */
    private void createMenu(@NotNull Shell shell) {
        final Menu bar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(bar);
        final MenuItem changesItem = new MenuItem(bar, SWT.CASCADE);
        changesItem.setText("Changes");
        final Menu menu = new Menu(shell, SWT.DROP_DOWN);
        changesItem.setMenu(menu);
        final boolean leftEditable = isEditable(left);
        final boolean rightEditable = isEditable(right);
        addItem(menu, SWT.PUSH, ActionFactory.previousChangeLabel(), true, false, () -> goToChange(-1));
        addItem(menu, SWT.PUSH, ActionFactory.nextChangeLabel(), true, false, () -> goToChange(1));
        new MenuItem(menu, SWT.SEPARATOR);
        takeLeftItem = addItem(menu, SWT.PUSH, "Take Left", rightEditable, false, () -> take(leftText, rightText, 0));
        takeRightItem = addItem(menu, SWT.PUSH, "Take Right", leftEditable, false, () -> take(rightText, leftText, 2));
        new MenuItem(menu, SWT.SEPARATOR);
        addItem(menu, SWT.CHECK, CompareLabels.ignoreAllWhitespace(), true,
                compareSettings.getWhitespaceIgnoreType() == WhitespaceIgnoreType.ALL, () -> {
                    final boolean ignore = compareSettings.getWhitespaceIgnoreType() != WhitespaceIgnoreType.ALL;
                    compareSettings.setWhitespaceIgnoreType(ignore ? WhitespaceIgnoreType.ALL : WhitespaceIgnoreType.NONE);
                    markDifferences();
                });
        addItem(menu, SWT.CHECK, CompareLabels.ignoreCaseChange(), true, compareSettings.getIgnoreCaseChangesOption().getValue(), () -> {
            compareSettings.getIgnoreCaseChangesOption().setValue(!compareSettings.getIgnoreCaseChangesOption().getValue());
            markDifferences();
        });
        addItem(menu, SWT.CHECK, CompareLabels.ignoreLineEndings(), true, compareSettings.isIgnoreLineSeparators(), () -> {
            compareSettings.getIgnoreLineSeparatorsOption().setValue(!compareSettings.isIgnoreLineSeparators());
            markDifferences();
        });
        new MenuItem(menu, SWT.SEPARATOR);
        addItem(menu, SWT.CHECK, ActionFactory.compactDisplayLabel(), true, false, () -> setCompact(!compact));
        addItem(menu, SWT.CHECK, ActionFactory.showCurrentLineLabel(), true, false, () -> {
            showCurrentLine = !showCurrentLine;
            markDifferences();
        });
    }

    @NotNull
    private static MenuItem addItem(@NotNull Menu menu, int style, @NotNull String label, boolean enabled, boolean checked, @NotNull Runnable action) {
        final MenuItem item = new MenuItem(menu, style);
        item.setText(label);
        item.setEnabled(enabled);
        item.setSelection(checked);
        item.addListener(SWT.Selection, e -> action.run());
        return item;
    }

    /**
     * Replaces the current change's lines of the target side with those of the source side; the
     * current change is the one at or after the cursor's line of the focused side, else the last.
     */
    private void take(@NotNull StyledText source, @NotNull StyledText target, int sourceIndex) {
        if (compact || changes.isEmpty() || !target.getEditable()) {
            return;
        }
        final int focusIndex = focused == leftText ? 0 : 2;
        final int caretLine = focused.getLineAtOffset(focused.getCaretOffset());
        int[] current = changes.get(changes.size() - 1);
        for (int[] change : changes) {
            if (change[focusIndex + 1] > caretLine || change[focusIndex] >= caretLine) {
                current = change;
                break;
            }
        }
        final int targetIndex = 2 - sourceIndex;
        final String replacement = source.getText().substring(lineOffset(source, current[sourceIndex]), lineOffset(source, current[sourceIndex + 1]));
        final int start = lineOffset(target, current[targetIndex]);
        target.replaceTextRange(start, lineOffset(target, current[targetIndex + 1]) - start, replacement);
        markDifferences();
    }

    /**
     * Puts the cursors of both sides at the start of the previous or the next change before or
     * after the cursor's line of the focused side, and shows it.
     */
    private void goToChange(int direction) {
        final int focusIndex = focused == leftText ? 0 : 2;
        final int caretLine = focused.getLineAtOffset(focused.getCaretOffset());
        int[] target = null;
        for (int[] change : changes) {
            if (direction < 0 ? change[focusIndex] < caretLine : target == null && change[focusIndex] > caretLine) {
                target = change;
            }
        }
        if (target != null) {
            leftText.setCaretOffset(lineOffset(leftText, target[0]));
            leftText.showSelection();
            rightText.setCaretOffset(lineOffset(rightText, target[2]));
            rightText.showSelection();
        }
    }

    /** The offset where the line starts; the text's end for the line after the last. */
    private static int lineOffset(@NotNull StyledText text, int line) {
        return line < text.getLineCount() ? text.getOffsetAtLine(line) : text.getCharCount();
    }

    /**
     * The compact display shows only the changed lines with one line around them, read-only, with
     * Take Left and Take Right disabled; it ends with the full texts shown again.
     */
    private void setCompact(boolean compact) {
        if (compact == this.compact) {
            return;
        }
        this.compact = compact;
        takeLeftItem.setEnabled(!compact && isEditable(right));
        takeRightItem.setEnabled(!compact && isEditable(left));
        if (compact) {
            fullTexts = new String[] { leftText.getText(), rightText.getText() };
            final List<int[]> shown = new ArrayList<>(changes);
            leftText.setText(excerpt(leftText, shown, 0));
            rightText.setText(excerpt(rightText, shown, 2));
            leftText.setEditable(false);
            rightText.setEditable(false);
        } else if (fullTexts != null) {
            leftText.setText(fullTexts[0]);
            rightText.setText(fullTexts[1]);
            leftText.setEditable(isEditable(left));
            rightText.setEditable(isEditable(right));
            fullTexts = null;
        }
        markDifferences();
    }

    /** The side's hunks; each change of the side then starts at its hunk's line, for Previous/Next Change. */
    @NotNull
    static String excerpt(@NotNull StyledText text, @NotNull List<int[]> changes, int index) {
        final StringBuilder result = new StringBuilder();
        int hunkLine = 0;
        for (int[] change : changes) {
            final int from = Math.max(0, change[index] - 1);
            final int to = Math.min(text.getLineCount(), change[index + 1] + 1);
            change[index] = hunkLine;
            hunkLine += to - from + 1;
            result.append(String.format("@@ %d,%d @@%n", from + 1, to - from));
            for (int line = from; line < to; line++) {
                result.append(text.getLine(line)).append('\n');
            }
        }
        return result.toString();
    }

    /** Writes the side's text; the full text while the compact display shows the excerpt. */
    private void save(@NotNull ComparedFile side, @NotNull StyledText text) {
        try (OutputStream stream = Files.newOutputStream(side.getLocalPath());
             Writer writer = side.getContent().createWriter(stream)) {
            writer.write(compact && fullTexts != null ? fullTexts[text == leftText ? 0 : 1] : text.getText());
        } catch (IOException e) {
            Dialogs.showError("sgFileCompareSaveFailed", getTitle(), "Could not save '" + side.getLocalPath() + "'.", e.getMessage(), false, parent);
        }
    }

    /**
     * Highlights the lines which are not part of the longest common sequence of lines, as the
     * compare options tell lines apart, and keeps the differing blocks.
     */
    private void markDifferences() {
        if (shell == null || shell.isDisposed()) {
            return;
        }
        markedText = null;
        // The changed lines take the theme's diff colours, as the first commit's diff views do.
        final ColorSet colors = new ColorSet(new DisplayRef(shell.getDisplay()));
        if (compact) {
            apply(leftText, new boolean[0], colors.getLeftModified());
            apply(rightText, new boolean[0], colors.getRightModified());
            markCurrentLine();
            return;
        }
        final String[] a = lines(leftText);
        final String[] b = lines(rightText);
        final boolean[] changedA = new boolean[a.length];
        final boolean[] changedB = new boolean[b.length];
        if ((long) a.length * b.length > MAX_DIFF_CELLS) {
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                final boolean same = i < a.length && i < b.length && a[i].equals(b[i]);
                if (i < a.length) {
                    changedA[i] = !same;
                }
                if (i < b.length) {
                    changedB[i] = !same;
                }
            }
        } else {
            final int[][] common = new int[a.length + 1][b.length + 1];
            for (int i = a.length - 1; i >= 0; i--) {
                for (int j = b.length - 1; j >= 0; j--) {
                    common[i][j] = a[i].equals(b[j]) ? common[i + 1][j + 1] + 1 : Math.max(common[i + 1][j], common[i][j + 1]);
                }
            }
            Arrays.fill(changedA, true);
            Arrays.fill(changedB, true);
            int i = 0;
            int j = 0;
            while (i < a.length && j < b.length) {
                if (a[i].equals(b[j])) {
                    changedA[i++] = false;
                    changedB[j++] = false;
                } else if (common[i + 1][j] >= common[i][j + 1]) {
                    i++;
                } else {
                    j++;
                }
            }
        }
        // The blocks: runs of changed lines on either side between two equal lines.
        changes.clear();
        int i = 0;
        int j = 0;
        while (i < a.length || j < b.length) {
            if (i < a.length && j < b.length && !changedA[i] && !changedB[j]) {
                i++;
                j++;
                continue;
            }
            final int startA = i;
            final int startB = j;
            while (i < a.length && changedA[i]) {
                i++;
            }
            while (j < b.length && changedB[j]) {
                j++;
            }
            if (i == startA && j == startB) {
                break;
            }
            changes.add(new int[] { startA, i, startB, j });
        }
        apply(leftText, changedA, colors.getLeftModified());
        apply(rightText, changedB, colors.getRightModified());
        // A block with lines on one side only was added or removed there.
        for (int[] change : changes) {
            if (change[0] == change[1]) {
                rightText.setLineBackground(change[2], change[3] - change[2], colors.getRightAdded());
            } else if (change[2] == change[3]) {
                leftText.setLineBackground(change[0], change[1] - change[0], colors.getLeftRemoved());
            }
        }
        markCurrentLine();
    }

    /** With Show Current Line, the cursor's line of the focused side is marked. */
    private void markCurrentLine() {
        if (markedText != null && !markedText.isDisposed() && markedLine < markedText.getLineCount()) {
            markedText.setLineBackground(markedLine, 1, markedBackground);
        }
        markedText = null;
        if (!showCurrentLine || focused == null || shell == null || shell.isDisposed()) {
            return;
        }
        final int line = focused.getLineAtOffset(focused.getCaretOffset());
        markedText = focused;
        markedLine = line;
        markedBackground = focused.getLineBackground(line);
        focused.setLineBackground(line, 1, shell.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
    }

    private static void apply(@NotNull StyledText text, @NotNull boolean[] changed, @NotNull Color color) {
        final int count = Math.min(changed.length, text.getLineCount());
        text.setLineBackground(0, text.getLineCount(), null);
        for (int i = 0; i < count; i++) {
            if (changed[i]) {
                text.setLineBackground(i, 1, color);
            }
        }
    }

    /** The lines as the options compare them: without whitespace, in lower case, without their line ending. */
    @NotNull
    private String[] lines(@NotNull StyledText text) {
        final boolean noWhitespace = compareSettings.getWhitespaceIgnoreType() == WhitespaceIgnoreType.ALL;
        final boolean noCase = compareSettings.getIgnoreCaseChangesOption().getValue();
        final boolean noLineEnding = compareSettings.isIgnoreLineSeparators();
        final String content = text.getText();
        final String[] result = new String[text.getLineCount()];
        for (int i = 0; i < result.length; i++) {
            String line = noLineEnding ? text.getLine(i) : content.substring(text.getOffsetAtLine(i), lineOffset(text, i + 1));
            if (noWhitespace) {
                line = line.replaceAll("[ \\t\\f\\u000b]", "");
            }
            result[i] = noCase ? line.toLowerCase(Locale.ROOT) : line;
        }
        return result;
    }
}
