package norterex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows two versions of a file side by side: the left and the right panel with the changed lines
 * marked, optional controls above and below, and a status line with the number of changes. The
 * panels scroll together; stage and unstage handlers act on the lines selected in a panel.
 */
public class FileViewBase {
    /** Lines compared with a full table; longer texts count as one changed block. */
    private static final int MAX_COMPARED_LINES = 5000;

    @NotNull
    final CompareLayout layout;
    @NotNull
    private final Composite topSlot;
    @NotNull
    private final Composite bottomSlot;
    @NotNull
    final DiffPanel leftPanel;
    @NotNull
    final DiffPanel rightPanel;
    @NotNull
    final TextSinkBase labelSink;
    @NotNull
    final ScrollState scrollState = new ScrollState();
    /** Runs when the view is disposed, after it was detached from the model. */
    @NotNull
    final Runnable disposer;
    /** Applied once the next comparison has finished and the view is visible. */
    @Nullable
    PendingAction pendingAction;
    boolean focusPending;
    boolean pendingFlag;

    private final List<LineChange> changes = new ArrayList<>();
    @Nullable
    private Consumer<StageEvent> stageHandler;
    @Nullable
    private Consumer<StageEvent> unstageHandler;
    @Nullable
    private String encoding;
    private int contextLines = -1;
    private boolean stale;
    @Nullable
    private Runnable staleListener;
    @Nullable
    private LinePreviewOverlay leftOverlay;
    @Nullable
    private LinePreviewOverlay rightOverlay;
    private List<String> leftLines = Collections.emptyList();
    private List<String> rightLines = Collections.emptyList();
    /** Where the last content was shown, for KEEP_POSITION: the right caret, the right and the left top line. */
    private int[] keptPosition = { 0, 0, 0 };
    /** The panels' top lines, left and right, as they were last joined or set by the view: the one scrolled since leads. */
    private int[] joinedTops = { 0, 0 };
    private Set<Integer> highlightedLines = Collections.emptySet();
    /** The user's edits in both panels, the latest last. */
    private final Deque<Edit> edits = new ArrayDeque<>();
    /** Set while the panels' texts are replaced by the view itself, which is no edit. */
    private boolean replacingText;
    /** Tells what the view does after a change was applied to one of its nodes. */
    @NotNull
    private final PostChangeBehaviorSource postChangeBehavior;

    protected FileViewBase(@NotNull Composite parent, boolean enablePanel, boolean fixedBackground, boolean horizontalScroller,
                           boolean hideStatusBar, boolean columnVisible, boolean showMask, @NotNull ViewModel viewModel,
                           @NotNull PostChangeBehaviorSource actions, @NotNull WritableSettings layoutSettings) {
        this.postChangeBehavior = actions;
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        layout = new CompareLayout(composite);

        // The controls above and below the panels are made into these slots once the subclass is
        // constructed (createBorderControls), as they may need the subclass's own fields.
        topSlot = createSlot(composite);
        final Composite sides = new Composite(composite, SWT.NONE);
        sides.setLayout(new GridLayout(2, true));
        sides.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        leftPanel = new DiffPanel(sides, columnVisible, horizontalScroller, DiffGranularity.LINES);
        rightPanel = new DiffPanel(sides, columnVisible, horizontalScroller, DiffGranularity.LINES);
        leftPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        rightPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        leftPanel.setEnabled(enablePanel);
        rightPanel.setEnabled(enablePanel);
        if (fixedBackground) {
            rightPanel.getEditor().setBackground(leftPanel.getEditor().getBackground());
        }
        bottomSlot = createSlot(composite);
        final Label status = new Label(composite, SWT.NONE);
        final GridData statusData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        statusData.exclude = hideStatusBar;
        status.setLayoutData(statusData);
        status.setVisible(!hideStatusBar);
        labelSink = new LabelTextSink(this, status);

        leftPanel.getEditor().addExtendedModifyListener(event -> recordEdit(leftPanel.getEditor(), event));
        rightPanel.getEditor().addExtendedModifyListener(event -> recordEdit(rightPanel.getEditor(), event));

        // The panels scroll together, and the layout follows their size.
        leftPanel.getEditor().addListener(SWT.Paint, event -> updatePosition());
        rightPanel.getEditor().addListener(SWT.Paint, event -> updatePosition());
        new CompareLayoutAction(this, leftPanel, rightPanel);
        composite.addListener(SWT.Resize, new LayoutUpdateListener(this));
        disposer = () -> {
            if (leftOverlay != null) {
                leftOverlay.dispose();
            }
            if (rightOverlay != null) {
                rightOverlay.dispose();
            }
        };
        composite.addListener(SWT.Dispose, new ChangeRefreshListener(this, viewModel));
        updateLabels();
    }

    /** What the view does after a change was applied to one of its nodes. */
    @NotNull
    public PostChangeBehavior getPostChangeBehavior() {
        return postChangeBehavior.getPostChangeBehavior();
    }

    /** Makes the controls above and below the panels; a subclass calls this at the end of its constructor. */
    protected final void createBorderControls() {
        fillSlot(topSlot, createTopControl(topSlot));
        fillSlot(bottomSlot, createBottomControl(bottomSlot));
    }

    @NotNull
    private static Composite createSlot(@NotNull Composite parent) {
        final Composite slot = new Composite(parent, SWT.NONE);
        slot.setLayout(new FillLayout());
        final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.exclude = true;
        slot.setLayoutData(data);
        slot.setVisible(false);
        return slot;
    }

    private static void fillSlot(@NotNull Composite slot, @Nullable Control control) {
        ((GridData) slot.getLayoutData()).exclude = control == null;
        slot.setVisible(control != null);
        slot.getParent().layout(true);
    }

    /** A control above the panels; null for none. */
    @Nullable
    protected Control createTopControl(@NotNull Composite parent) {
        return null;
    }

    /** A control below the panels; null for none. */
    @Nullable
    protected Control createBottomControl(@NotNull Composite parent) {
        return null;
    }

    /** Called when the text of a panel was edited; the compare is then out of date. */
    public void onContentChanged(boolean charsAdded, @NotNull FileEvent event) {
        markStale();
    }

    /** Whether the syntax language may be changed now; the user is told why not. */
    public boolean canChangeSyntax(@NotNull DialogParent parent) {
        return true;
    }

    @NotNull
    public Control getControl() {
        return layout.getComposite();
    }

    /** The text control that gets the focus, for messages shown over it. */
    @NotNull
    public StyledText getEditorControl() {
        return rightPanel.getEditor().isFocusControl() ? rightPanel.getEditor() : leftPanel.getEditor();
    }

    @NotNull
    public DiffPanel getTextPane() {
        return leftPanel;
    }

    /** The editor of the left side, which tells about the user's edits. */
    @NotNull
    public StyledText getLeftStream() {
        return leftPanel.getEditor();
    }

    /** The editor of the right side, which tells about the user's edits. */
    @NotNull
    public StyledText getRightStream() {
        return rightPanel.getEditor();
    }

    /** The left side's text as it is now, with the user's edits. */
    @NotNull
    public LineSource getLeftDocument() {
        return () -> linesOf(leftPanel.getEditor());
    }

    /** The right side's text as it is now, with the user's edits. */
    @NotNull
    public LineSource getRightDocument() {
        return () -> linesOf(rightPanel.getEditor());
    }

    @NotNull
    private static List<String> linesOf(@NotNull StyledText editor) {
        final List<String> lines = new ArrayList<>(editor.getLineCount());
        for (int i = 0; i < editor.getLineCount(); i++) {
            lines.add(editor.getLine(i));
        }
        return lines;
    }

    public void dispose() {
        if (!layout.getComposite().isDisposed()) {
            layout.getComposite().dispose();
        }
    }

    public void setHeaderVisible(boolean visible) {
        leftPanel.setHeaderVisible(visible);
        rightPanel.setHeaderVisible(visible);
    }

    public void setMinimumSize(@NotNull Point size) {
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.minimumWidth = size.x;
        data.minimumHeight = size.y;
        layout.getComposite().setLayoutData(data);
    }

    public void setEncoding(@Nullable String encoding) {
        this.encoding = encoding;
        updateLabels();
    }

    /** How many unchanged lines are shown around each change; negative for all lines. */
    public void setContextLines(int contextLines) {
        this.contextLines = contextLines;
        colorLines();
    }

    public void setOverlays(@Nullable LinePreviewOverlay left, @Nullable LinePreviewOverlay right) {
        leftOverlay = left;
        rightOverlay = right;
        leftPanel.refresh();
        rightPanel.refresh();
    }

    /** Marks the lines of the right side, by index. */
    public void setHighlightedLines(@NotNull Set<Integer> lines) {
        highlightedLines = new HashSet<>(lines);
        colorLines();
    }

    public void setStageHandler(@Nullable Consumer<StageEvent> handler) {
        stageHandler = handler;
        installHandler(leftPanel, handler);
    }

    public void setUnstageHandler(@Nullable Consumer<StageEvent> handler) {
        unstageHandler = handler;
        installHandler(rightPanel, handler);
    }

    /** Selects the whole change at the caret of the left side, unless lines are selected already. */
    public void prepareStage() {
        selectChangeAtCaret(leftPanel.getEditor(), true);
    }

    /** Selects the whole change at the caret of the right side, unless lines are selected already. */
    public void prepareUnstage() {
        selectChangeAtCaret(rightPanel.getEditor(), false);
    }

    @NotNull
    public LineSelection getLeftSelection() {
        return selectionOf(leftPanel.getEditor());
    }

    @NotNull
    public LineSelection getRightSelection() {
        return selectionOf(rightPanel.getEditor());
    }

    /** The content no longer matches the file; the status says so until new lines are set. */
    public void markStale() {
        stale = true;
        updateLabels();
        if (staleListener != null) {
            staleListener.run();
        }
    }

    /** Told when the content no longer matches, e.g. to load it again with changed compare options. */
    public void setStaleListener(@Nullable Runnable listener) {
        staleListener = listener;
    }

    /**
     * Shows the lines of both sides; the line lists hold the lines' texts.
     */
    public void setLines(@NotNull List leftLines, @NotNull List rightLines, boolean editable, @NotNull BlockMode leftState,
                         @NotNull BlockMode rightState, @Nullable DiffAnchor leftAnchor, @Nullable DiffAnchor rightAnchor, @NotNull Mode mode,
                         boolean compact, @Nullable LinePreviewOverlay leftOverlay, @Nullable LinePreviewOverlay rightOverlay,
                         @Nullable Language language) {
        setDiff(leftLines, rightLines, editable, leftAnchor, rightAnchor, leftState, rightState, Collections.emptyList(), null, mode,
                compact, leftOverlay, rightOverlay, language);
    }

    /**
     * Shows the lines of both sides and marks the blocks in which they differ; the mode tells
     * where to scroll to. Compact shows only the changed blocks with a line around them, read-only.
     */
    public void setDiff(@Nullable List leftLines, @Nullable List rightLines, boolean editable, @Nullable DiffAnchor leftAnchor,
                        @Nullable DiffAnchor rightAnchor, @NotNull BlockMode leftState, @NotNull BlockMode rightState,
                        @NotNull List extraItems, @Nullable DiffAlignment conflictInfo, @NotNull Mode mode, boolean compact,
                        @Nullable LinePreviewOverlay leftOverlay, @Nullable LinePreviewOverlay rightOverlay, @Nullable Language language) {
        if (!this.leftLines.isEmpty() || !this.rightLines.isEmpty()) {
            // kept over an emptying too: a refresh empties the view while the files pane reads the file's row anew;
            // the panels joined first, as a scroll not painted yet leaves them
            updatePosition();
            keptPosition = new int[] { rightPanel.getEditor().getCaretOffset(), rightPanel.getEditor().getTopIndex(), leftPanel.getEditor().getTopIndex() };
        }
        this.leftLines = toTexts(leftLines);
        this.rightLines = toTexts(rightLines);
        stale = false;
        leftPanel.getEditor().setEditable(editable && !compact);
        rightPanel.getEditor().setEditable(editable && !compact);
        setOverlays(leftOverlay, rightOverlay);
        // The blocks the preview compared with its options (e.g. ignoring whitespace) when it aligned the sides.
        computeChanges(conflictInfo != null ? extraItems : null);
        showLines();
        if (compact) {
            showHunks();
        }
        if (mode == Mode.SHOW_LAST_CHANGE && !changes.isEmpty()) {
            showChange(changes.get(changes.size() - 1));
        }
        else if (mode != Mode.KEEP_POSITION && !changes.isEmpty()) {
            showChange(changes.get(0));
        }
        else if (mode == Mode.KEEP_POSITION) {
            rightPanel.getEditor().setCaretOffset(keptPosition[0]);
            rightPanel.getEditor().setTopIndex(keptPosition[1]);
            leftPanel.getEditor().setTopIndex(keptPosition[2]);
            joinedTops = new int[] { leftPanel.getEditor().getTopIndex(), rightPanel.getEditor().getTopIndex() };
        }
        updateLabels();
    }

    /**
     * Moves the caret to the next (or previous) change of the file.
     *
     * @return false when there is no further change in that direction
     */
    public boolean moveToChange(boolean forward) {
        final StyledText editor = rightPanel.getEditor();
        final int caretLine = editor.getLineAtOffset(editor.getCaretOffset());
        LineChange target = null;
        for (LineChange change : changes) {
            if (forward && change.rightStart > caretLine) {
                target = change;
                break;
            }
            if (!forward && change.rightStart < caretLine) {
                target = change;
            }
        }
        if (target == null) {
            return false;
        }
        showChange(target);
        return true;
    }

    /** Lays out the panels again. */
    void updateLayout() {
        layout.getComposite().layout(true, true);
    }

    /** Shows the current status text. */
    void updateLabels() {
        labelSink.setText(currentLabel());
    }

    /** E.g. "3 changes (UTF-8)". */
    @NotNull
    String currentLabel() {
        final int count = changes.size();
        final String text = stale ? "Out of date" : count == 0 ? "No changes" : count == 1 ? "1 change" : count + " changes";
        return encoding != null ? text + " (" + encoding + ")" : text;
    }

    /** Scrolls the other side to the line the side scrolled since the last join shows at its top; the left side leads when both were. */
    void updatePosition() {
        final int top = leftPanel.getEditor().getTopIndex();
        if (top != joinedTops[0]) {
            rightPanel.getEditor().setTopIndex(top);
        }
        else if (rightPanel.getEditor().getTopIndex() != joinedTops[1]) {
            leftPanel.getEditor().setTopIndex(rightPanel.getEditor().getTopIndex());
        }
        joinedTops = new int[] { leftPanel.getEditor().getTopIndex(), rightPanel.getEditor().getTopIndex() };
        scrollState.remember(joinedTops[0]);
    }

    private void installHandler(@NotNull DiffPanel panel, @Nullable Consumer<StageEvent> handler) {
        panel.getEditor().setMenu(null);
        if (handler != null && panel.getEditor().getData("FileViewBase.stageListener") == null) {
            panel.getEditor().setData("FileViewBase.stageListener", Boolean.TRUE);
            panel.getEditor().addListener(SWT.MouseDoubleClick, event -> {
                final StageEvent stageEvent = new StageEvent();
                final Consumer<StageEvent> current = panel == leftPanel ? stageHandler : unstageHandler;
                if (current != null) {
                    current.accept(stageEvent);
                }
            });
        }
    }

    private void selectChangeAtCaret(@NotNull StyledText editor, boolean left) {
        if (editor.getSelectionCount() > 0) {
            return;
        }
        final int caretLine = editor.getLineAtOffset(editor.getCaretOffset());
        for (LineChange change : changes) {
            final int start = left ? change.leftStart : change.rightStart;
            final int end = left ? change.leftEnd : change.rightEnd;
            if (caretLine >= start && caretLine < Math.max(end, start + 1) && end > start) {
                editor.setSelection(editor.getOffsetAtLine(start), end < editor.getLineCount() ? editor.getOffsetAtLine(end) : editor.getCharCount());
                return;
            }
        }
    }

    @NotNull
    private static LineSelection selectionOf(@NotNull StyledText editor) {
        final Point range = editor.getSelection();
        final int anchor = editor.getLineAtOffset(range.x);
        final int caret = editor.getLineAtOffset(Math.max(range.x, range.y - (range.y > range.x ? 1 : 0)));
        return new LineSelection(anchor, caret);
    }

    @NotNull
    private static List<String> toTexts(@Nullable List lines) {
        if (lines == null) {
            return Collections.emptyList();
        }
        final List<String> texts = new ArrayList<>(lines.size());
        for (Object line : lines) {
            // the lines are shown joined by line breaks, so a line's own terminator is left out
            final String text = String.valueOf(line);
            texts.add(text.endsWith("\r\n") ? text.substring(0, text.length() - 2)
                      : text.endsWith("\n") || text.endsWith("\r") ? text.substring(0, text.length() - 1) : text);
        }
        return texts;
    }

    /** The changed blocks: the given ones (with inclusive ends), else those of the longest common subsequence of the lines. */
    private void computeChanges(@Nullable List blocks) {
        changes.clear();
        if (blocks != null) {
            for (Object block : blocks) {
                final ChangeBlock change = (ChangeBlock) block;
                changes.add(new LineChange(change.getStart1(), change.getEnd1() + 1, change.getStart2(), change.getEnd2() + 1));
            }
            return;
        }
        final int n = leftLines.size();
        final int m = rightLines.size();
        if ((long) n * m > (long) MAX_COMPARED_LINES * MAX_COMPARED_LINES / 10) {
            if (!leftLines.equals(rightLines)) {
                changes.add(new LineChange(0, n, 0, m));
            }
            return;
        }
        final int[][] common = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                common[i][j] = leftLines.get(i).equals(rightLines.get(j)) ? common[i + 1][j + 1] + 1 : Math.max(common[i + 1][j], common[i][j + 1]);
            }
        }
        int i = 0;
        int j = 0;
        while (i < n || j < m) {
            if (i < n && j < m && leftLines.get(i).equals(rightLines.get(j))) {
                i++;
                j++;
                continue;
            }
            final int leftStart = i;
            final int rightStart = j;
            while ((i < n || j < m) && !(i < n && j < m && leftLines.get(i).equals(rightLines.get(j)))) {
                if (j >= m || i < n && common[i + 1][j] >= common[i][j + 1]) {
                    i++;
                }
                else {
                    j++;
                }
            }
            changes.add(new LineChange(leftStart, i, rightStart, j));
        }
    }

    private void showLines() {
        replacingText = true;
        try {
            leftPanel.getEditor().setText(String.join("\n", leftLines));
            rightPanel.getEditor().setText(String.join("\n", rightLines));
        } finally {
            replacingText = false;
        }
        // Edits of the texts shown before cannot be taken back any more.
        edits.clear();
        colorLines();
    }

    /**
     * Shows the hunks of the File Compare window's compact display instead of the full texts; each
     * change then lies in its hunk, below the hunk's header and the line before the change.
     */
    private void showHunks() {
        final List<int[]> hunks = new ArrayList<>();
        for (LineChange change : changes) {
            hunks.add(new int[] { change.leftStart, change.leftEnd, change.rightStart, change.rightEnd });
        }
        replacingText = true;
        try {
            leftPanel.getEditor().setText(TextCompareWindow.excerpt(leftPanel.getEditor(), hunks, 0));
            rightPanel.getEditor().setText(TextCompareWindow.excerpt(rightPanel.getEditor(), hunks, 2));
        } finally {
            replacingText = false;
        }
        for (int i = 0; i < changes.size(); i++) {
            final LineChange change = changes.get(i);
            final int left = hunks.get(i)[0] + 1 + Math.min(change.leftStart, 1);
            final int right = hunks.get(i)[2] + 1 + Math.min(change.rightStart, 1);
            changes.set(i, new LineChange(left, left + change.leftEnd - change.leftStart, right, right + change.rightEnd - change.rightStart));
        }
        colorLines();
    }

    private void recordEdit(@NotNull StyledText editor, @NotNull ExtendedModifyEvent event) {
        if (!replacingText) {
            edits.addLast(new Edit(editor, event.start, event.length, event.replacedText));
        }
    }

    /**
     * Takes back the user's last edit in either panel; nothing without edits.
     */
    public void undo() {
        final Edit edit = edits.pollLast();
        if (edit == null || edit.editor.isDisposed()) {
            return;
        }
        replacingText = true;
        try {
            edit.editor.replaceTextRange(edit.start, edit.length, edit.replacedText);
            edit.editor.setCaretOffset(edit.start + edit.replacedText.length());
        } finally {
            replacingText = false;
        }
    }

    private void colorLines() {
        final StyledText left = leftPanel.getEditor();
        final StyledText right = rightPanel.getEditor();
        left.setLineBackground(0, left.getLineCount(), null);
        right.setLineBackground(0, right.getLineCount(), null);
        // The theme's colours of the compare sides: removed lines left, added lines right, modified both.
        final ColorSet colors = new ColorSet(new DisplayRef(left.getDisplay()));
        for (LineChange change : changes) {
            final boolean modified = change.leftEnd > change.leftStart && change.rightEnd > change.rightStart;
            if (change.leftEnd > change.leftStart) {
                left.setLineBackground(change.leftStart, Math.min(change.leftEnd, left.getLineCount()) - change.leftStart, modified ? colors.getLeftModified() : colors.getLeftRemoved());
            }
            if (change.rightEnd > change.rightStart) {
                right.setLineBackground(change.rightStart, Math.min(change.rightEnd, right.getLineCount()) - change.rightStart, modified ? colors.getRightModified() : colors.getRightAdded());
            }
        }
        final Color highlight = right.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
        for (Integer line : highlightedLines) {
            if (line >= 0 && line < right.getLineCount()) {
                right.setLineBackground(line, 1, highlight);
            }
        }
        if (contextLines >= 0) {
            // Lines farther than the context from every change are shown dimmed.
            final Color dimmed = right.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
            for (int line = 0; line < right.getLineCount(); line++) {
                if (!isNearChange(line)) {
                    right.setLineBackground(line, 1, dimmed);
                }
            }
        }
    }

    private boolean isNearChange(int rightLine) {
        for (LineChange change : changes) {
            if (rightLine >= change.rightStart - contextLines && rightLine < change.rightEnd + contextLines) {
                return true;
            }
        }
        return false;
    }

    private void showChange(@NotNull LineChange change) {
        final StyledText right = rightPanel.getEditor();
        final int line = Math.min(change.rightStart, Math.max(0, right.getLineCount() - 1));
        right.setCaretOffset(right.getOffsetAtLine(line));
        right.setTopIndex(Math.max(0, line - 3));
        leftPanel.getEditor().setTopIndex(Math.max(0, Math.min(change.leftStart, leftPanel.getEditor().getLineCount() - 1) - 3));
        joinedTops = new int[] { leftPanel.getEditor().getTopIndex(), right.getTopIndex() };
    }

    /** The composite holding the panels, and the offsets of the panels' text from its top and bottom. */
    static final class CompareLayout {
        @NotNull
        private final Composite composite;
        private int topOffset;
        private int bottomOffset;
        private int top;
        private int bottom;

        CompareLayout(@NotNull Composite composite) {
            this.composite = composite;
        }

        @NotNull
        Composite getComposite() {
            return composite;
        }

        /** The color scheme of the panels; null while the theme gives none. */
        @Nullable
        ColorScheme getScheme() {
            return composite.getData("colorScheme") instanceof ColorScheme ? (ColorScheme) composite.getData("colorScheme") : null;
        }

        void setOffset(int top, int bottom) {
            topOffset = top;
            bottomOffset = bottom;
        }

        void setPosition(int top, int bottom) {
            this.top = top;
            this.bottom = bottom;
            composite.redraw();
        }
    }

    /** The scroll position to restore after the content was set again. */
    final class ScrollState {
        private int topIndex = -1;

        void remember(int topIndex) {
            this.topIndex = topIndex;
        }

        void apply() {
            if (topIndex >= 0) {
                leftPanel.getEditor().setTopIndex(topIndex);
                rightPanel.getEditor().setTopIndex(topIndex);
            }
        }
    }

    /** Work to do on the view once it is visible; the flag tells whether it may take the focus. */
    interface PendingAction {
        void apply(@NotNull FileViewBase view, boolean takeFocus);
    }

    /** A request to stage or unstage the selected lines; a handler marks it handled. */
    /** An edit: the range of the new text and the text it replaced. */
    private static final class Edit {
        final StyledText editor;
        final int start;
        final int length;
        final String replacedText;

        Edit(@NotNull StyledText editor, int start, int length, @NotNull String replacedText) {
            this.editor = editor;
            this.start = start;
            this.length = length;
            this.replacedText = replacedText;
        }
    }

    public static final class StageEvent {
        private boolean handled;

        public boolean isHandled() {
            return handled;
        }

        public void setHandled() {
            handled = true;
        }
    }
}
