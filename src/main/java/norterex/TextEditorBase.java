/*
 * Wraps a styled text widget as an editor panel and keeps a list of per-line items index-aligned
 * with the widget's lines. It also keeps a change counter that serves as the content version and
 * lists of listeners notified about line, caret, scroll and content changes. setContent is the
 * main entry: it builds the widget text from source lines, replaces the items, resets syntax
 * highlighting, the line decorator and step history, then bumps the version and notifies
 * listeners. Scrolling goes through setTopPixel, revealRange or the widget's own listeners, which
 * compare against lastTopPixel so scroll listeners fire only when the top pixel changes.
 * textWidget is assigned only in createControl, so the constructor must set the scroll flags and
 * options before calling createContents.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;
import com.miratra.common.gui.theme.ThemeStyles;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class of text editors built on a styled text widget.
 */
public abstract class TextEditorBase extends RulerTextPanel implements RowContext, MergeItem, ChangeSource {

    /**
     * Read once when the class is initialised, with true as the default; when false,
     * setSyntaxSettings ignores every request.
     */
    public static final boolean syntaxHighlightingEnabled = new @QPropDescB(key = "textEditors.syntaxHighlighting", def = true,
            desc = "If `true`, text editors try to show syntax highlighting according to the file name and the configured patterns.") SyntaxHighlightingProperty()
            .getValue();

    /**
     * Returns whether a line separator is detected in the given text.
     *
     * @param text the text
     * @return {@code true} if a line separator was detected
     */
    public static boolean hasText(String text) {
        // Returns false for text in which the detector finds no line separator, whatever other
        // characters it holds.
        return !StringHelpers.detectLineSeparator(text).isEmpty();
    }

    /**
     * Underscores count as word characters along with letters and digits, so word moves treat
     * "foo_bar" as one word.
     */
    public static boolean isWordChar(char c) {
        return c == '_' || Character.isLetterOrDigit(c);
    }

    /**
     * Holds one item per widget line at the same index, and entries may be null; refresh and
     * setContent assert that its size matches the widget's line count.
     */
    final List lines = new ArrayList<>();
    private final List linesChangedListeners = new ArrayList<>();
    private final List caretListeners = new ArrayList<>();
    final List decorators = new ArrayList<>();
    private final List scrollListeners = new ArrayList<>();
    /**
     * Receives contentReplaced from setContent; the initial capacity is 1.
     */
    final List changeListeners = new ArrayList<>(1);
    /**
     * Step history behind stepBack and stepForward; setContent clears it so stepping back cannot
     * reach the replaced content.
     */
    private final StepHistory clipboard;
    final List markers = new ArrayList<>(5);
    private final EditorOptions editorConfig;
    private final ColorScheme colorScheme;
    /**
     * Read by createControl to choose the widget's scroll bar style bits, so the constructor
     * assigns it before createContents.
     */
    private final boolean hasHorizontalScroll;
    private final boolean hasVerticalScroll;
    /**
     * Assigned only in createControl and used by nearly every method, so nothing may touch it
     * before createContents has run.
     */
    ColumnKey textWidget;
    /**
     * The look of this editor.
     */
    EditorTheme theme;
    /**
     * Null means no syntax highlighting; setContent and setSyntaxSettings replace it with a new
     * registry for the requested language.
     */
    @Nullable
    LanguageRegistry highlighter;
    /**
     * Version of the content, returned boxed as a Long by getVersion; read and incremented under
     * the instance lock.
     */
    private long changeCount;
    /**
     * Starts at -1, which no real top pixel equals, so the first scroll check after construction
     * always fires the scroll listeners.
     */
    int lastTopPixel = -1;
    private int rulerWidth;
    /**
     * Set to false only while setContent replaces the widget text, and restored in a finally block
     * even if that replacement throws.
     */
    boolean changeTrackingEnabled = true;
    private String placeholder = "";
    private boolean enabled = true;
    /**
     * CHARACTERS is the only unit in which the widget can be editable; NONE disables stepping back
     * and forward and selects the disabled background.
     */
    private SelectionUnit selectionUnit = SelectionUnit.CHARACTERS;
    private boolean editable = true;
    private boolean active = true;
    /**
     * Single slot: rememberViewState fills it and restoreRememberedState consumes and clears it.
     */
    private TextViewState savedViewState;
    @Nullable
    LineDecorator lineDecorator;
    boolean hasFocus;
    /**
     * Records the flag of the last setContent call.
     */
    boolean includesSeparators;

    /**
     * Creates an editor with both scroll bars and drag and drop.
     */
    protected TextEditorBase(@NotNull Composite parent, @NotNull EditorTheme theme, @NotNull EditorOptions editorConfig,
            @NotNull ColorScheme colorScheme) {
        this(parent, theme, editorConfig, colorScheme, true, true, true);
    }

    protected TextEditorBase(@NotNull Composite parent, @NotNull EditorTheme theme, @NotNull EditorOptions editorConfig,
            @NotNull ColorScheme colorScheme, boolean hasHorizontalScroll, boolean hasVerticalScroll, boolean hasDnd) {
        // The superclass gets the color scheme and the drag-and-drop flag.
        super(parent, colorScheme, hasDnd);
        this.theme = theme;
        this.editorConfig = editorConfig;
        this.colorScheme = colorScheme;
        this.hasHorizontalScroll = hasHorizontalScroll;
        this.hasVerticalScroll = hasVerticalScroll;

        // Runs after the flags and options are stored, because createControl reads
        // hasVerticalScroll, hasHorizontalScroll and editorConfig.
        createContents();

        // An empty styled text widget still has one line, so one null item keeps the item list
        // aligned with the widget's line count.
        lines.add(null);

        TextEditorSupport.install(this, colorScheme);

        // Single listener that dispatches on the event type, registered below for each type it
        // handles.
        Listener listener = event -> {
            switch (event.type) {
                // After a resize, repaints, recomputes the used and visible heights and updates
                // the overview ruler's visible range.
                case SWT.Resize -> {
                    textWidget.redraw();

                    updateVerticalScroll();
                    updateHorizontalScroll();
                    updateScrollBars();
                }
                // Releases the current line decorator and the theme together with the widget.
                case SWT.Dispose -> {
                    if (lineDecorator != null) {
                        lineDecorator.dispose();
                    }
                    theme.dispose();
                }
                // Repaints only the caret line, and takes the focus flag from the event type
                // instead of querying the widget.
                case SWT.FocusIn, SWT.FocusOut -> paintLineBackground(getCaretLine(), true, event.type == SWT.FocusIn);
                // The widget lets word-boundary listeners rewrite the target offset; WordNext is
                // handled by adjustInsertRange and WordPrevious by adjustDeleteRange.
                case ST.WordNext -> adjustInsertRange(event);
                case ST.WordPrevious -> adjustDeleteRange(event);
            }
        };
        textWidget.addListener(SWT.Resize, listener);
        textWidget.addListener(SWT.FocusIn, listener);
        textWidget.addListener(SWT.FocusOut, listener);
        textWidget.addListener(SWT.Dispose, listener);
        textWidget.addListener(ST.WordPrevious, listener);
        textWidget.addListener(ST.WordNext, listener);

        // The step history is built on this editor and its widget, so it is created only after the
        // widget exists.
        clipboard = new TextStepHistory(this, textWidget);
        // The horizontal bar exists only when the H_SCROLL style was requested, which this flag
        // guarantees. Scrolling sideways then repaints the whole client area; the false argument
        // leaves child controls out of the repaint.
        if (hasHorizontalScroll) {
            textWidget.getHorizontalBar().addListener(SWT.Selection, e -> {
                Rectangle area = textWidget.getClientArea();
                textWidget.redraw(0, 0, area.width, area.height, false);
            });
        }
        textWidget.setForeground(colorScheme.getForeground());

        Ruler ruler = getRuler();
        ruler.setForeground(theme.getRulerForeground());
        ruler.setBackground(theme.getRulerBackground());

        // One state listener observes scrolling, line changes and caret moves.
        EditorStateListener stateListener = new EditorStateListener(this);
        addScrollListener(stateListener);
        addLinesChangedListener(stateListener);
        addCaretListener(stateListener);

        // Every scroll notification also updates the overview ruler's visible line range.
        addScrollListener(editor -> updateScrollBars());

        attachTextListener();
        attachScrollListeners();
        createContextMenu();
        attachEventListeners();
    }

    @Override
    @NotNull
    protected final Control createControl(@NotNull Composite parent) {
        // Scroll bar style bits come from the flags stored by the constructor; without a flag the
        // matching getHorizontalBar or getVerticalBar returns null.
        textWidget = new ColumnKey(parent, (hasVerticalScroll ? SWT.V_SCROLL : 0) | (hasHorizontalScroll ? SWT.H_SCROLL : 0));
        TextWidgetSupport.install(textWidget);

        Widgets.install(textWidget);

        // Read-only widgets keep the default Tab traversal; editable ones cancel plain Tab and
        // Shift+Tab traversal so the key reaches the text.
        textWidget.addListener(SWT.Traverse, e -> {
            if (!textWidget.getEditable()) {
                return;
            }

            // Tab traversal is suppressed unless Ctrl, Alt or Command is held
            boolean hasModifier = (e.stateMask & (SWT.CTRL | SWT.ALT | SWT.COMMAND)) != 0;
            // Setting doit to false cancels traversal only when no modifier is held, so Ctrl+Tab,
            // Alt+Tab or Command+Tab still move focus.
            if ((e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) && !hasModifier) {
                e.doit = false;
            }
        });

        EditorOptionsSupport.apply(textWidget, editorConfig);

        ThemeStyles.apply("own", textWidget);

        return textWidget;
    }

    @Override
    @NotNull
    public final String getLine(int line) {
        return textWidget.getLine(line);
    }

    @Override
    @Nullable
    public final Object getItem(int line) {
        // Returns null both for an index outside the item list and for a line whose item is null.
        if (line < 0 || line >= lines.size()) {
            return null;
        }

        return lines.get(line);
    }

    @Override
    public final int getItemCount() {
        return lines.size();
    }

    /**
     * Returns the modification count.
     *
     * @return the current modification count
     */
    public final synchronized long getModificationCount() {
        return changeCount;
    }

    /**
     * Adds a change listener.
     *
     * @param l the listener
     */
    @Override
    public final void addChangeListener(@NotNull EditorChangeListener l) {
        changeListeners.add(l);
    }

    /**
     * Removes a change listener.
     *
     * @param l the listener
     */
    @Override
    public final void removeChangeListener(EditorChangeListener l) {
        changeListeners.remove(l);
    }

    @Override
    public final boolean hasChangedSince(@NotNull Object version) {
        // The version must be a Long as returned by getVersion. For example, getVersion gives 5L
        // and one later incrementChangeCount makes the counter 6, so equals fails and the result
        // is true.
        Assertions.check(version instanceof Long);

        return !version.equals(changeCount);
    }

    @Override
    @NotNull
    public final Object getVersion() {
        return changeCount;
    }

    @Override
    public final void stepBack() {
        // Throws when the selection unit is NONE; callers can check canStepBack first, which
        // reports false in that case.
        if (selectionUnit == SelectionUnit.NONE) {
            throw new WrappedException();
        }

        clipboard.stepBack();
    }

    @Override
    public final void stepForward() {
        if (selectionUnit == SelectionUnit.NONE) {
            throw new WrappedException();
        }

        clipboard.stepForward();
    }

    @Override
    public final boolean canStepBack() {
        return clipboard.canStepBack() && selectionUnit != SelectionUnit.NONE;
    }

    @Override
    public final boolean canStepForward() {
        return clipboard.canStepForward() && selectionUnit != SelectionUnit.NONE;
    }

    @Override
    public final void cut() {
        textWidget.invokeAction(ST.CUT);
    }

    @Override
    public final void copy() {
        textWidget.invokeAction(ST.COPY);
    }

    @Override
    public final void paste() {
        textWidget.invokeAction(ST.PASTE);
    }

    @Override
    public final int getLineOfOffset(int offset) {
        // The widget throws IllegalArgumentException for an offset outside the text; that case is
        // reported as -1.
        try {
            return textWidget.getLineAtOffset(offset);
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    @Override
    public final int getOffsetOfLine(int line) {
        if (line == textWidget.getLineCount()) {
            return textWidget.getCharCount();
        }

        try {
            return textWidget.getOffsetAtLine(line);
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    @Override
    public final void goToLine(int line) {
        try {
            // An invalid line leaves caret and scroll position unchanged because the exception is
            // swallowed before anything moves.
            int offset = textWidget.getOffsetAtLine(line);
            textWidget.setSelection(offset);
            selectOffsets(offset, offset);
        } catch (IllegalArgumentException e) { /* ignore */ }
    }

    @Override
    @NotNull
    public final String getSelectedText() {
        return textWidget.getSelectionText();
    }

    @Override
    public final int getCharCount() {
        return textWidget.getCharCount();
    }

    @Override
    @NotNull
    public final Point getSelectionRange() {
        return textWidget.getSelection();
    }

    @Override
    public final void setSelectionRange(int start, int end) {
        try {
            // The widget takes a length, so the end offset is converted: start 3 and end 7 select
            // 4 characters; a range the widget rejects is ignored.
            textWidget.setSelectionRange(start, end - start);
            selectOffsets(start, end);
        } catch (IllegalArgumentException e) { /* ignore */ }
    }

    @Override
    public final void insertText(@NotNull String text) {
        textWidget.insert(text);
    }

    @Override
    @NotNull
    public final SelectionUnit getSelectionUnit() {
        return selectionUnit;
    }

    @Override
    public final void setActive(boolean active) {
        // Skips the work when nothing changes; otherwise the superclass state is recomputed from
        // both enabled and active.
        if (active == this.active) {
            return;
        }
        this.active = active;
        updateEnabledState();
    }

    /**
     * Requests SWT focus for the underlying text control.
     */
    public final void requestFocus() {
        textWidget.setFocus();
    }

    /**
     * Sets the font of text in this editor and ruler.
     *
     * @param font the new font or {@code null}
     */
    public final void setFont(@Nullable Font font) {
        // Redraw is suspended so the font switch and the decorator's fontChanged update paint
        // once; the ruler is refreshed afterwards so its width follows the new font.
        textWidget.setRedraw(false);
        textWidget.setFont(font);
        if (lineDecorator != null) {
            lineDecorator.fontChanged();
        }
        textWidget.setRedraw(true);

        refreshRuler();
    }

    /**
     * Returns the font of text in this editor.
     *
     * @return font the font
     */
    @NotNull
    public final Font getFont() {
        return textWidget.getFont();
    }

    /**
     * Repaints the line backgrounds and notifies the caret listeners.
     *
     * @param keepCaretInView passed to the caret listeners
     */
    public final void refresh(boolean keepCaretInView) {
        // Does nothing once the widget is disposed, because the line and redraw calls below would
        // fail on a disposed widget.
        if (textWidget.isDisposed()) {
            return;
        }

        int count = lines.size();
        // Items and widget lines must agree before the per-line backgrounds are repainted by
        // index.
        Assertions.checkEquals(count, textWidget.getLineCount());

        for (int i = 0; i < count; i++) {
            updateLineHighlight(i);
        }

        textWidget.redraw();

        updateVerticalScroll();
        // Caret listeners are notified last, after repainting and the used-height update.
        fireCaretChanged(keepCaretInView);
    }

    @Nullable
    public Language getSyntaxSettings() {
        return highlighter != null ? highlighter.getLanguage() : null;
    }

    /**
     * Sets the syntax highlighting to use.
     *
     * @param language the language to use or {@code null} to disable syntax highlighting
     */
    public void setSyntaxSettings(@Nullable Language language) {
        if (!syntaxHighlightingEnabled) {
            return;
        }

        Language prevSettings = highlighter != null ? highlighter.getLanguage() : null;
        // Requesting the current language again keeps the existing registry instead of building a
        // new one.
        if (Objects.equals(prevSettings, language)) {
            return;
        }

        // A null language sets the highlighter to null; a non-null one gets a fresh registry that
        // is then applied.
        highlighter = language != null ? new LanguageRegistry(language) : null;

        applyHighlighting();
    }

    /**
     * Renders the syntax highlighting of this text editor.
     */
    public void applyHighlighting() {
        // Without a registry there is nothing to render.
        if (highlighter == null) {
            return;
        }

        // Re-renders by detaching the registry from this editor and attaching it again.
        highlighter.detach(this);
        highlighter.attach(this);
    }

    public void collectControls(Set result) {
        result.add(textWidget);
    }

    /**
     * Returns the items of the currently visible lines.
     *
     * @return the non-{@code null} items
     */
    @NotNull
    public final Collection getVisibleItems() {
        // Starts one line above the top index, clamped at 0, so a partly visible line above is
        // included; the last index is the line at the bottom edge of the client area.
        final int firstIndex = Math.max(textWidget.getTopIndex() - 1, 0);
        Rectangle area = textWidget.getClientArea();
        final int lastIndex = textWidget.getLineIndex(area.height);
        final int lineCount = lastIndex - firstIndex + 1;
        if (lineCount < 0) {
            return new ArrayList(0);
        }

        List result = new ArrayList(lineCount);
        for (int i = firstIndex; i <= lastIndex; i++) {
            Object item = lines.get(i);
            // Lines without an item are skipped, so the result can be shorter than the visible
            // line count.
            if (item != null) {
                result.add(item);
            }
        }

        return result;
    }

    public final void setSelectionUnit(@NotNull SelectionUnit unit) {
        if (selectionUnit == unit) {
            return;
        }

        selectionUnit = unit;

        // The widget is editable only when the editor is enabled, editable and selects characters;
        // the same rule is applied in setEnabled.
        textWidget.setEditable(enabled && selectionUnit == SelectionUnit.CHARACTERS && editable);

        updateBackground();
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;

        textWidget.setEnabled(enabled);
        textWidget.setEditable(enabled && selectionUnit == SelectionUnit.CHARACTERS && editable);

        // Uses the same background rule as updateBackground, then updateAllLines repaints each
        // line for the new state.
        textWidget.setBackground(theme.getBackground(enabled && selectionUnit != SelectionUnit.NONE));

        updateEnabledState();
        updateAllLines();
    }

    public final boolean isEditable() {
        return editable;
    }

    @NotNull
    public final ColumnKey getTextWidget() {
        return textWidget;
    }

    public final void setTabs(int tabs) {
        textWidget.setTabs(tabs);
    }

    public final int getTabs() {
        return textWidget.getTabs();
    }

    /**
     * Sets the text lines together with their items.
     *
     * @param sourceLines list of complete lines
     * @param includesSeparators whether the source lines include line separator characters
     * @param lines the item of each line
     */
    public final void setContent(@NotNull List sourceLines, boolean includesSeparators, @NotNull List lines,
            @Nullable LineDecorator lineDecorator, @Nullable Language language) {
        // Each source line needs exactly one item; the items replace the old list before the text
        // is built.
        Assertions.check(sourceLines.size() == lines.size());

        this.lines.clear();
        this.lines.addAll(lines);

        StringBuilder textBuilder = new StringBuilder();

        // In this mode every line except the last must end with its own separator and the last
        // must not. The first line's separator becomes the widget's line delimiter, defaulting to
        // "\n".
        if (includesSeparators) {
            String lineSeparator = "\n";

            for (int i = 0; i < sourceLines.size(); i++) {
                String line = (String) sourceLines.get(i);

                //noinspection PointlessBooleanExpression
                if (i < sourceLines.size() - 1 == !LineSeparators.endsWithSeparator(line)) {
                    throw new WrappedException("Invalid line separator at line " + i + " from " + sourceLines.size());
                }

                textBuilder.append(line);

                if (i == 0) {
                    String leadingSeparator = LineSeparators.getSeparator(line);
                    if (leadingSeparator.length() > 0) {
                        lineSeparator = leadingSeparator;
                    }
                }
            }

            ((DelimiterTextContent) textWidget.getContent()).setLineDelimiter(lineSeparator);
        } else {
            // Here separators are stripped, and a line may contain no other CR or LF. Lines are
            // joined with the widget's current delimiter, with none after the last line.
            String lineSeparator = textWidget.getContent().getLineDelimiter();
            for (int i = 0; i < sourceLines.size(); i++) {
                String line = (String) sourceLines.get(i);
                line = LineSeparators.removeSeparator(line);
                assertSingleLine(line);

                boolean addSeparator = i < sourceLines.size() - 1;

                textBuilder.append(line);
                if (addSeparator) {
                    textBuilder.append(lineSeparator);
                }
            }
        }

        this.includesSeparators = includesSeparators;

        // Tracking is off only for the text replacement; the old registry is dropped before
        // setText and a new one is applied afterwards.
        changeTrackingEnabled = false;
        try {
            highlighter = null;
            textWidget.resetLineExtents();
            textWidget.setText(textBuilder.toString());

            int lineCount = textWidget.getLineCount();
            // A line with an embedded separator splits into extra widget lines. For example,
            // ["a\nb", "c"] with separators excluded fails the single-line assertion, while
            // ["a\nb\n", "c"] with separators included gives 3 widget lines and throws here.
            if (sourceLines.size() != lineCount) {
                throw new DetailedException("Different line count " + sourceLines.size() + " vs. " + lineCount);
            }

            highlighter = language != null ? new LanguageRegistry(language) : null;
            applyHighlighting();

            applyLineDecorator(lineDecorator);
        } finally {
            changeTrackingEnabled = true;
        }

        // After the widget holds the new text, the step history is cleared, the version is
        // incremented, and the overview ruler is updated before listeners are told.
        clipboard.clear();
        incrementChangeCount();

        updateScrollBars();

        // The true flag marks the event as coming from a full replacement of the content.
        fireLinesChanged(new LinesChangedEvent(this, true));

        Assertions.check(getItemCount() == sourceLines.size());

        // Change listeners hear contentReplaced only after the lines-changed listeners.
        for (EditorChangeListener l : (List<EditorChangeListener>) changeListeners) {
            l.contentReplaced();
        }
    }

    @Nullable
    public LineDecorator getLineDecorator() {
        return lineDecorator;
    }

    public void setLineDecorator(@Nullable LineDecorator lineDecorator) {
        // Installing the decorator sets the line extents; refreshColors then repaints the ruler
        // and backgrounds for it.
        applyLineDecorator(lineDecorator);

        refreshColors();
    }

    public final void moveCaretToMiddle(int lineFrom, int lineTo) {
        final int middleLine = (lineFrom + lineTo) / 2;
        final int lineCount = textWidget.getLineCount();
        int offset = textWidget.getOffsetAtLine(Math.min(lineCount - 1, middleLine));
        textWidget.setCaretOffset(offset);
    }

    /**
     * Scrolls by the given number of lines.
     *
     * @param newY number of lines to scroll
     */
    public final void scrollLines(int newY) {
        int top = textWidget.getTopIndex();

        // Moves relative to the current top index, so negative values scroll up.
        textWidget.setTopIndex(top + newY);

        // Recording the new top pixel stops the scroll-check listener from firing a second scroll
        // notification for the same change.
        lastTopPixel = getTopPixel();
        fireScrolled();
    }

    public final void syncScrollWith(int alignedLine, TextEditorBase other, int otherAlignedLine) {
        // Location y is relative to the client area, so adding the top pixel gives this line's
        // absolute position. Subtracting the other editor's on-screen y aligns the two lines.
        // Example: absolute 400 here and 120 on screen there give top pixel 280, which shows this
        // line at 120 too.
        int y = (textWidget.getLocationAtOffset(getOffsetOfLine(alignedLine)).y + textWidget.getTopPixel()) - other.textWidget.getLocationAtOffset(other.getOffsetOfLine(otherAlignedLine)).y;

        textWidget.setTopPixel(y);
        fireScrolled();
    }

    /**
     * Updates the ruler size and colors.
     */
    public final void refreshRuler() {
        Ruler ruler = getRuler();
        // Recalculates before measuring, so the new width reflects current content; colors are
        // reapplied from the theme before the immediate update.
        ruler.recalculate();
        setRulerSize(ruler.computeWidth());
        ruler.redraw();
        ruler.setForeground(theme.getRulerForeground());
        ruler.setBackground(theme.getRulerBackground());
        ruler.update();
    }

    public int getRulerWidth() {
        return rulerWidth;
    }

    public void setRulerWidth(int rulerWidth) {
        // Repaints the text only when the width actually changes.
        if (this.rulerWidth == rulerWidth) {
            return;
        }
        this.rulerWidth = rulerWidth;

        textWidget.redraw();
    }

    public final void refreshColors() {
        // Reapplies the scheme's foreground, then refreshes the ruler and the background, which
        // also repaints each line background.
        textWidget.setForeground(colorScheme.getForeground());

        refreshRuler();

        updateBackground();
        textWidget.redraw();
    }

    public final void setVerticalBarVisible(boolean visible) {
        textWidget.getVerticalBar().setVisible(visible);
    }

    /**
     * Returns index of first visible line.
     *
     * @return the line index
     */
    public final int getFirstVisibleLine() {
        int result = textWidget.getTopIndex();
        // a partly visible top line counts as well
        if (textWidget.getLinePixel(result) > 0) {
            result--;
        }
        return Math.max(0, result);
    }

    /**
     * Returns index of last visible line.
     *
     * @return the line index
     */
    public final int getLastVisibleLine() {
        int clientHeight = textWidget.getClientArea().height;
        // Takes the line at the last pixel row of the client area, which can be only partly
        // visible.
        return textWidget.getLineIndex(clientHeight - 1);
    }

    public final int getTopPixel() {
        return textWidget.getTopPixel();
    }

    public final int getCaretOffset() {
        return textWidget.getCaretOffset();
    }

    public final int getLinePixel(int lineIndex) {
        return textWidget.getLinePixel(lineIndex);
    }

    public final int getLinePixelOffset(int lineIndex, boolean clipped) {
        // Delegates to the widget's line pixel height.
        return textWidget.getLinePixelHeight(lineIndex, clipped);
    }

    /**
     * Returns pixel position of line.
     * <p>
     * When line index is beyond the last line, the bottom of the last line is returned.
     *
     * @param lineIndex index of line
     * @param clipped whether to return the position relative to the top pixel
     * @return the pixel position
     */
    public final int getPixelOfLine(int lineIndex, boolean clipped) {
        if (lineDecorator == null) {
            int result = lineIndex > 0 ? lineIndex * getLinePixelOffset(0, true) : 0;
            if (clipped) {
                result -= textWidget.getTopPixel();
            }
            return result;
        }

        if (clipped) {
            // With a decorator, line heights can differ. Clipped positions come from the widget's
            // location of the line's first offset; an index past the end gives the bottom of the
            // last line.
            if (lineIndex >= textWidget.getLineCount()) {
                int offset = textWidget.getOffsetAtLine(textWidget.getLineCount() - 1);
                return textWidget.getLocationAtOffset(offset).y + textWidget.getLineHeight(offset);
            }

            int offset = textWidget.getOffsetAtLine(lineIndex);
            return textWidget.getLocationAtOffset(offset).y;
        } else {
            // The unclipped position sums the heights of every earlier line, so the cost grows
            // with the line index.
            int result = 0;
            for (int i = 0; i < lineIndex; i++) {
                result += getLinePixelOffset(i, true);
            }

            return result;
        }
    }

    public final void setTopPixel(int pixel) {
        textWidget.setTopPixel(pixel);
        // Records the top pixel so the scroll-check listener does not report this move again, then
        // redraws the ruler and updates the overview ruler.
        lastTopPixel = getTopPixel();

        getRuler().redraw();

        updateScrollBars();

        scrolledVertically();
    }

    /**
     * Returns the index of the line which contains specific point.
     *
     * @param y the vertical location to find
     * @return the line index or {@code null}, if the point does not belong to any line
     */
    @Nullable
    public final Integer getLineAtPixel(int y) {
        final int lineCount = getItemCount();
        int lineIndex = textWidget.getLineIndex(y);
        // Returns null when the widget's line index for y lies at or beyond the item count.
        return lineIndex >= lineCount ? null : lineIndex;
    }

    /**
     * Returns the offset where given line starts.
     * <p>
     * When line index equals the line count, the character count is returned.
     *
     * @param lineIndex index of line
     * @return the start character offset
     */
    public final int getLineStartOffset(int lineIndex) {
        Assertions.check(lineIndex >= 0);

        final int lineCount = textWidget.getLineCount();
        Assertions.check(lineIndex <= lineCount);

        // The line count itself maps to the end of the text, as in getOffsetOfLine; larger or
        // negative indexes fail the assertions instead.
        if (lineIndex == lineCount) {
            return textWidget.getCharCount();
        }

        return textWidget.getOffsetAtLine(lineIndex);
    }

    /**
     * Returns maximum value of {@link #getTopPixel()}.
     *
     * @return the vertical position
     */
    public final int getMaxTopPixel() {
        // Example: content 1000 pixels tall in a 300-pixel client area gives 700; content that
        // fits gives 0.
        return Math.max(0, textWidget.getContentHeight() - textWidget.getClientArea().height);
    }

    public final void addLinesChangedListener(@NotNull LinesChangedListener listener) {
        linesChangedListeners.add(listener);
    }

    public final void addCaretListener(@NotNull EditorCaretListener listener) {
        caretListeners.add(listener);
    }

    public void removeCaretListener(EditorCaretListener l) {
        caretListeners.remove(l);
    }

    public final void addScrollListener(EditorScrollListener l) {
        scrollListeners.add(l);
    }

    public final void addPainter(LinePainter painter) {
        decorators.add(painter);
    }

    public void addFocusListener(FocusListener l) {
        textWidget.addFocusListener(l);
    }

    @NotNull
    public final EditorTheme getTheme() {
        return theme;
    }

    public final void setTheme(@NotNull EditorTheme theme) {
        this.theme = theme;
        refreshColors();
    }

    @NotNull
    public final Rectangle getClientArea() {
        return textWidget.getClientArea();
    }

    /**
     * Passes marks to the {@link OverviewRuler}, if there is one.
     *
     * @param markers   the marked lines
     * @param offsets   further marks
     */
    public final void updateMarks(@Nullable Iterable markers,
            @Nullable OverviewMarks offsets) {
        final OverviewRuler scroller = getOverviewRuler();
        if (scroller == null) {
            return;
        }

        // The ruler gets the item count so it can place marks relative to the number of lines.
        scroller.setMarks(lines.size(), markers, offsets);
    }

    public final void setPlaceholder(@NotNull String placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Replaces the lines of the given range with new lines.
     *
     * @param lineStart begin of replaced lines
     * @param lineEnd end of replaced lines
     * @param newLines replaced lines
     */
    public final void replaceLines(int lineStart, int lineEnd, @NotNull String[] newLines) {
        // In an empty text the line range is ignored and the joined lines become the whole text.
        if (textWidget.getCharCount() == 0) {
            if (newLines.length != 0) {
                textWidget.replaceTextRange(0, 0, joinLines(newLines));
            }
            return;
        }

        // No new lines means deletion; equal start and end mean insertion before lineStart.
        if (newLines.length == 0) {
            deleteLines(textWidget, lineStart, lineEnd);
        } else if (lineStart == lineEnd) {
            insertLines(lineStart, newLines);
        } else {
            int start = textWidget.getOffsetAtLine(lineStart);
            int end = textWidget.getOffsetAtLine(lineEnd - 1) + getLine(lineEnd - 1).length();
            textWidget.replaceTextRange(start, end - start, joinLines(newLines));
        }
    }

    /**
     * Returns a range of lines with exclusive range.
     *
     * @param from the first line (inclusive)
     * @param to the last line (exclusive)
     * @return the referenced lines
     */
    @NotNull
    public final String[] getLines(int from, int to) {
        Assertions.check(from >= 0);
        Assertions.check(to <= textWidget.getLineCount());
        Assertions.check(from <= to);

        String[] newLines = new String[to - from];
        for (int i = from; i < to; i++) {
            newLines[i - from] = getLine(i);
        }
        return newLines;
    }

    public final void addMarker(@NotNull LineMarker marker) {
        markers.add(marker);
    }

    /**
     * Returns a text range, denoted by start offset and length.
     *
     * @param start the start offset (inclusive)
     * @param length the length
     * @return the referenced text
     */
    @NotNull
    public final String getTextRange(int start, int length) {
        Assertions.check(start >= 0);
        Assertions.check(length >= 0);
        // The range must lie within the text; the same checks guard replaceText.
        Assertions.check(start + length <= textWidget.getCharCount());

        return textWidget.getTextRange(start, length);
    }

    /**
     * Replaces a range of text with the given text.
     *
     * @param start the start offset (inclusive)
     * @param length the length
     * @param replacement the replaced text
     */
    public final void replaceText(int start, int length, @NotNull String replacement) {
        Assertions.check(start >= 0);
        Assertions.check(length >= 0);
        Assertions.check(start + length <= textWidget.getCharCount());

        textWidget.replaceTextRange(start, length, replacement);
    }

    /**
     * Returns the line of the caret.
     *
     * @return line index
     */
    public final int getCaretLine() {
        return textWidget.getLineAtOffset(textWidget.getCaretOffset());
    }

    protected final void setCaretOffset(int offset) {
        textWidget.setCaretOffset(offset);
    }

    /**
     * Selects given element and reveals it.
     * <p>
     * Does nothing, when given object is not part of this model.
     *
     * @param element the element to select
     * @param focused indicates to move the caret as well
     */
    public final void selectItem(@NotNull Object element, boolean focused) {
        // Finds the first item equal to the element, so a duplicate later in the list is never
        // selected.
        int lineIndex = lines.indexOf(element);
        if (lineIndex < 0) {
            return;
        }

        int offset = textWidget.getOffsetAtLine(lineIndex);
        selectOffsets(offset, offset);

        // The range is revealed in any case; the caret moves only when focused is true.
        if (focused) {
            setCaretOffset(offset);
        }
    }

    /**
     * Reveals given line.
     *
     * @param lineIndex the line to scroll to
     * @param anchor the line to move the caret to, or {@code null}
     */
    public final void selectLine(int lineIndex, Integer anchor) {
        if (anchor != null) {
            // An anchor moves the caret to the start of that line before the requested line is
            // checked and revealed.
            int offset = textWidget.getOffsetAtLine(anchor);
            setCaretOffset(offset);
        }

        if (lineIndex < 0) {
            throw new DetailedException(String.valueOf(lineIndex));
        }
        int lineCount = textWidget.getLineCount();
        if (lineIndex >= lineCount) {
            throw new DetailedException(lineIndex + " >= " + lineCount);
        }

        int offset = textWidget.getOffsetAtLine(lineIndex);
        selectOffsets(offset, offset);
    }

    /**
     * Returns (top location, caret line, caret, horizontal location) descriptor.
     *
     * @return the text view state
     */
    public TextViewState saveViewState() {
        final int caretOffset = getCaretOffset();

        // Captures the top pixel, caret line, caret offset and horizontal offset from the current
        // widget state.
        return new TextViewState(getTopPixel(), getLineOfOffset(caretOffset), caretOffset,
                Composites.getHorizontalOffset(textWidget));
    }

    /**
     * Remembers the current {@link TextViewState text view state}.
     */
    public final void rememberViewState() {
        savedViewState = saveViewState();
    }

    /**
     * Restores a previously saved {@link TextViewState text view state}.
     *
     * @param viewState the location, caret, and scroll position
     * @param scrollToCaret whether to restore the caret as well
     */
    public void restoreViewState(TextViewState viewState, boolean scrollToCaret) {
        // The top pixel is restored first; setTopPixel updates the ruler and notifies vertical
        // scrolling.
        setTopPixel(viewState.topPixel);
        if (scrollToCaret) {
            try {
                // The saved offset is clamped to the current text length because the text may have
                // shrunk since it was saved.
                textWidget.setCaretOffset(Math.min(viewState.caretOffset, textWidget.getCharCount()));
            } catch (IllegalArgumentException e) {
                // If the widget still rejects the offset, the caret goes to the start of the saved
                // caret line, or to the end of the text when that line no longer exists.
                textWidget.setCaretOffset(viewState.caretLine < textWidget.getLineCount()
                        ? textWidget.getOffsetAtLine(viewState.caretLine)
                        : textWidget.getCharCount());
            }
        }
    }

    /**
     * Restores the {@link TextViewState text view state} if it was previously remembered using
     * {@link #rememberViewState()}.
     *
     * @return whether there was something remembered
     */
    public final boolean restoreRememberedState() {
        if (savedViewState == null) {
            return false;
        }

        restoreViewState(savedViewState, true);

        // Cleared after restoring, so each remembered state is restored at most once.
        savedViewState = null;

        return true;
    }

    /**
     * Reveals given line and moves the caret to it.
     *
     * @param lineIndex index of selected line
     */
    public final void showLine(int lineIndex) {
        // Reveals the line start and then moves the caret there; an invalid index throws from the
        // widget.
        int offset = textWidget.getOffsetAtLine(lineIndex);
        selectOffsets(offset, offset);
        setCaretOffset(offset);
    }

    public final void moveCaretToLine(int line) {
        // The line count itself maps to the end of the text through getOffsetOfLine.
        setCaretOffset(getOffsetOfLine(line));
    }

    /**
     * Reveals range [startOffset, endOffset[.
     * <p>
     * Does nothing when ranges are not completely within available text.
     *
     * @param startOffset start offset
     * @param endOffset end offset
     * @param keepVisibilityDir if non-zero, vertical scrolling only happens in this direction
     */
    protected final void revealRange(int startOffset, int endOffset, int keepVisibilityDir) {
        Assertions.check(startOffset <= endOffset);
        // Offsets outside the text leave the view unchanged, while start after end fails the
        // assertion.
        if (startOffset < 0 || startOffset > textWidget.getCharCount()) {
            return;
        }
        if (endOffset > textWidget.getCharCount()) {
            return;
        }

        Point pointTop = textWidget.getLocationAtOffset(startOffset);
        Point pointBottom = textWidget.getLocationAtOffset(endOffset);
        // The bottom point is moved down by the line height at the end offset so the whole last
        // line counts.
        pointBottom.y += textWidget.getLineHeight(endOffset);

        // Adds a 50-pixel margin on every side so the revealed range is not flush with the border.
        int minPixelOffset = 50;
        pointTop.x -= minPixelOffset;
        pointBottom.x += minPixelOffset;
        pointTop.y -= minPixelOffset;
        pointBottom.y += minPixelOffset;

        Rectangle clientArea = textWidget.getClientArea();
        final int totalWidth = pointBottom.x - pointTop.x;
        final int totalHeight = pointBottom.y - pointTop.y;

        boolean delta = false;
        textWidget.setRedraw(false);
        try {
            // A range taller than the client area is aligned to the top. Otherwise it is centred:
            // padded top 550 and bottom 667 in a 400-pixel area give 608 - 200 = 408 pixels of
            // scroll.
            int scrollY = totalHeight >= clientArea.height ? pointTop.y
                    : (pointTop.y + pointBottom.y) / 2 - clientArea.height / 2;

            if (scrollY != 0) {
                // When a direction is given and the needed vertical scroll goes the other way, the
                // method returns before any scrolling, horizontal included.
                if (keepVisibilityDir != 0 && Numbers.sign(scrollY) != Numbers.sign(keepVisibilityDir)) {
                    return;
                }

                int oldTopPixel = textWidget.getTopPixel();
                setTopPixel(oldTopPixel + scrollY);
                // Counts as a change only if the widget actually moved, since it can clamp the
                // requested position.
                if (textWidget.getTopPixel() != oldTopPixel) {
                    delta = true;
                }
            }

            final int maxXScrollOffset = pointBottom.x - clientArea.width; // right edge
            // A range wider than the client area aligns its padded left edge; otherwise the padded
            // right edge is placed at the right border. Example: right edge 250 in a 600-pixel
            // area gives -350, a move to the left.
            int scrollX = totalWidth >= clientArea.width ? pointTop.x : maxXScrollOffset;

            if (scrollX != 0) {
                int xHorizontalOfs = textWidget.getHorizontalPixel();
                textWidget.setHorizontalPixel(xHorizontalOfs + scrollX);
                if (textWidget.getHorizontalPixel() != xHorizontalOfs) {
                    delta = true;
                }
            }

            // Scroll listeners are notified once, and only when either position changed.
            if (delta) {
                fireScrolled();
            }
        } finally {
            // Redraw is re-enabled in finally because the early return and any exception would
            // otherwise leave the widget frozen.
            textWidget.setRedraw(true);
        }
    }

    @Nullable
    LanguageRegistry getHighlighter() {
        return highlighter;
    }

    public int getLineHeight() {
        return textWidget.getLineHeight();
    }

    public Color getSelectionBackground() {
        return textWidget.getSelectionBackground();
    }

    public final String getLineOrEmpty(int index) {
        int count = textWidget.getLineCount();
        // Out-of-range indexes give an empty string instead of throwing.
        return index < 0 || index >= count ? "" : getLine(index);
    }

    public final String getLineDelimiter(int lineIndex) {
        return textWidget.getLineDelimiter(lineIndex);
    }

    /**
     * Returns the complete line with its separator.
     * <p>
     * Line separator is provided for all lines, except for last line.
     * <p>
     * If given, {@code separator[0]} is set to whether the line has a non-empty separator.
     *
     * @param lineIndex index of line
     * @param separator line separator flag or {@code null}
     * @return the line
     */
    @NotNull
    public final String getLineWithDelimiter(int lineIndex, @Nullable boolean[] separator) {
        if (separator != null) {
            // Reset first so every early return reports no separator.
            separator[0] = false;
        }

        int count = textWidget.getLineCount();
        if (lineIndex < 0 || lineIndex >= count) {
            return "";
        } else if (lineIndex == count - 1) {
            // The last line never has a separator, so it is returned bare.
            return getLine(lineIndex);
        }

        if (separator == null) {
            int startOffset = textWidget.getOffsetAtLine(lineIndex);
            int endOffset = textWidget.getOffsetAtLine(lineIndex + 1);
            return textWidget.getContent().getTextRange(startOffset, endOffset - startOffset);
        } else {
            String delimiter = textWidget.getLineDelimiter(lineIndex);
            separator[0] = delimiter.length() > 0;
            return getLine(lineIndex) + delimiter;
        }
    }

    public boolean isFocused() {
        return hasFocus;
    }

    public boolean isControlFocused() {
        return textWidget.isFocusControl();
    }

    private void assertSingleLine(String s) {
        final int n = s.length();
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            // Any CR or LF fails the assertion, which enforces that stripped lines cannot add
            // widget lines.
            Assertions.check(c != '\n' && c != '\r');
        }
    }

    /**
     * Adjusts the target offset of a move to the previous word.
     *
     * @param e the event
     */
    private void adjustDeleteRange(Event e) {
        // In these events, detail holds the line's start offset, text the line's text, start the
        // current offset and end the proposed target; the handler answers by rewriting end. A
        // caret at the line start keeps the proposal.
        if (e.start == e.detail) {
            return;
        }

        // Converts the proposed target into an index within the line text.
        int replacedEnd = e.end - e.detail;
        // The character before the caret is not a word character, so the target is kept if it
        // already starts a word. Otherwise the scan runs left and stops just after the first word
        // character it meets.
        if (!isWordChar(e.text.charAt(e.start - 1 - e.detail))) {
            if (isWordChar(e.text.charAt(replacedEnd))) {
                return;
            }

            // If no word character lies before the target, the loop ends at the line start, so the
            // target becomes the line start.
            for (; replacedEnd > 0; replacedEnd--) {
                char c = e.text.charAt(replacedEnd - 1);
                if (isWordChar(c)) {
                    e.end = e.detail + replacedEnd;
                    return;
                }
                if (!Character.isWhitespace(c)) {
                    e.end = e.detail + replacedEnd - 1;
                }
            }
            e.end = e.detail;
        } else {
            // Caret just after a word: a target inside a word is moved back to that word's start.
            // For "foo_bar" with the caret at 7 and a proposed target of 4, it moves to 0 because
            // underscore is a word character.
            if (!isWordChar(e.text.charAt(replacedEnd))) {
                return;
            }

            while (replacedEnd > 0) {
                if (!isWordChar(e.text.charAt(replacedEnd - 1))) {
                    break;
                }
                e.end--;
                replacedEnd--;
            }
        }
    }

    /**
     * Adjusts the target offset of a move to the next word.
     *
     * @param e the event
     */
    private void adjustInsertRange(Event e) {
        // A caret at the line end keeps the proposed target.
        int length = e.text.length();

        if (e.start == e.detail + length) {
            return;
        }

        int offset = e.start - e.detail;
        // Caret not on a word character: the target becomes the start of the next word on the
        // line. In "a  -  bc" with the caret at 1, it becomes index 6.
        if (!isWordChar(e.text.charAt(offset))) {
            // move to the start of the next word
            for (int i = e.start - e.detail; i < length; i++) {
                if (isWordChar(e.text.charAt(i))) {
                    e.end = e.detail + i;
                    return;
                }
            }
            // no further word: move to the end of the line
            e.end = e.detail + length;
        } else {
            // move to the end of the current word
            int end = e.end - e.detail;
            // Caret on a word: if the proposed target follows a word character, it is extended
            // past the remaining word characters. For "foo_bar x" from 0 with a proposal of 3, it
            // moves to 7.
            if (!isWordChar(e.text.charAt(end - 1))) {
                return;
            }

            while (end < length && isWordChar(e.text.charAt(end))) {
                e.end++;
                end++;
            }
        }
    }

    @Nullable
    final Integer getOffsetAtPoint(@NotNull Point point) {
        int offset = textWidget.getOffsetAtPoint(point);
        // A negative widget result is mapped to null.
        return offset >= 0 ? offset : null;
    }

    final void selectOffsets(int startOffset, int endOffset) {
        // Selection here only reveals the range, with no preferred scroll direction.
        revealRange(startOffset, endOffset, 0);
    }

    private void updateBackground() {
        // The background looks enabled only when the editor is enabled and the unit is not NONE;
        // each line is then repainted.
        textWidget.setBackground(theme.getBackground(enabled && selectionUnit != SelectionUnit.NONE));
        updateAllLines();
    }

    private void updateEnabledState() {
        // The superclass sees the editor as active only when it is both enabled and active.
        boolean effEnabled = enabled && active;
        super.setActive(effEnabled);
    }

    private void updateScrollBars() {
        int contentHeight = textWidget.getContentHeight();
        int clientHeight = textWidget.getClientArea().height;

        final OverviewRuler scroller = getOverviewRuler();
        if (scroller == null) {
            return;
        }

        // When the whole content fits, an empty range is reported instead of the first and last
        // visible lines.
        if (contentHeight <= clientHeight) {
            scroller.setVisibleLines(0, 0);
        } else {
            scroller.setVisibleLines(getFirstVisibleLine(), getLastVisibleLine());
        }
    }

    private void attachTextListener() {
        // The handler listens on the widget's content model, not on the widget.
        textWidget.getContent().addTextChangeListener(new TextChangeHandler(this));
    }

    private void attachScrollListeners() {
        // Shared by mouse, resize and scroll bar events; it fires only when the top pixel differs
        // from the last recorded one, and records the new value.
        Listener scrollListener = event -> {
            final int topPixel = textWidget.getTopPixel();
            if (lastTopPixel != topPixel) {
                lastTopPixel = topPixel;
                fireScrolled();
            }
        };

        // Key presses go to a separate handler instead of the shared top-pixel check.
        KeyScrollHandler pager = new KeyScrollHandler(this);
        textWidget.addListener(SWT.MouseDown, scrollListener);
        textWidget.addListener(SWT.MouseMove, scrollListener);
        textWidget.addListener(SWT.MouseUp, scrollListener);

        textWidget.addListener(SWT.KeyDown, pager);
        textWidget.addListener(SWT.KeyUp, pager);

        textWidget.addListener(SWT.Resize, scrollListener);

        // A scroll bar is null when its style bit was not requested, hence the null checks.
        ScrollBar horizontalBar = textWidget.getHorizontalBar();
        if (horizontalBar != null) {
            horizontalBar.addListener(SWT.Selection, scrollListener);
        }

        ScrollBar verticalBar = textWidget.getVerticalBar();
        if (verticalBar != null) {
            verticalBar.addListener(SWT.Selection, scrollListener);
        }
    }

    private void createContextMenu() {
        EditorMenuActions actions = new EditorMenuActions(this);
        textWidget.setMenu(new EditorContextMenu(textWidget.getShell(), actions).build());
    }

    private void attachEventListeners() {
        // recolor the caret line when the caret moves or the focus is gained
        CaretLineHighlighter lineHighlighter = new CaretLineHighlighter(this);
        textWidget.addListener(ST.CaretMoved, lineHighlighter);
        textWidget.addListener(SWT.FocusIn, lineHighlighter);
    }

    /**
     * Increments the change count.
     */
    final synchronized void incrementChangeCount() {
        // Synchronized like getModificationCount so the counter is read and written under the same
        // lock.
        changeCount++;
    }

    /**
     * Updates the background of the given line.
     */
    final void updateLineHighlight(int lineIndex) {
        if (textWidget.isDisposed()) {
            return;
        }

        // A line is marked as the caret line when it contains the caret offset; focus comes from
        // the widget.
        int caretOffset = textWidget.getCaretOffset();
        paintLineBackground(lineIndex, lineIndex == textWidget.getLineAtOffset(caretOffset),
                textWidget.isFocusControl());
    }

    private void paintLineBackground(int lineIndex, boolean caretOnLine, boolean focus) {
        // The theme picks the color from the line, this editor, the enabled state, the caret flag
        // and the focus flag, and it is applied to exactly one line.
        final Color background = theme.getLineBackground(lineIndex, this,
                enabled && selectionUnit != SelectionUnit.NONE, caretOnLine, focus);
        textWidget.setLineBackground(lineIndex, 1, background);
    }

    /**
     * Updates the backgrounds of all lines.
     */
    final void updateAllLines() {
        // The line count is read on every pass, so the loop follows the widget's current number of
        // lines.
        for (int i = 0; i < textWidget.getLineCount(); i++) {
            updateLineHighlight(i);
        }
    }

    private void fireLinesChanged(LinesChangedEvent event) {
        for (LinesChangedListener l : (List<LinesChangedListener>) linesChangedListeners) {
            l.linesChanged(event);
        }
    }

    private void fireCaretChanged(boolean keepCaretInView) {
        // Iterates over a copy, so a listener can remove itself through removeCaretListener
        // without breaking the loop.
        for (EditorCaretListener l : new ArrayList<EditorCaretListener>(caretListeners)) {
            l.caretChanged(this, keepCaretInView);
        }
    }

    final void fireScrolled() {
        for (EditorScrollListener l : (List<EditorScrollListener>) scrollListeners) {
            l.scrolled(this);
        }
    }

    private void updateVerticalScroll() {
        // The used height is the smaller of content and client height: 200 pixels of content in a
        // 500-pixel area gives 200.
        setUsedHeight(Math.min(textWidget.getContentHeight(), textWidget.getClientArea().height));
    }

    private void updateHorizontalScroll() {
        setVisibleHeight(textWidget.getClientArea().height);
    }

    private void applyLineDecorator(@Nullable LineDecorator lineDecorator) {
        // The previous decorator is disposed first, even when the same decorator is passed again
        // and then reinstalled.
        if (this.lineDecorator != null) {
            this.lineDecorator.dispose();
        }
        this.lineDecorator = lineDecorator;

        if (lineDecorator != null) {
            lineDecorator.install(textWidget, colorScheme);
        }

        boolean supported = false;
        if (lineDecorator != null) {
            // A null extent sets 0 for that line; one non-null extent is enough to keep the
            // per-line extents.
            for (int i = 0; i < textWidget.getLineCount(); i++) {
                Integer extent = lineDecorator.getLineExtent(i);
                if (extent != null) {
                    textWidget.setLineExtent(i, extent);
                    supported = true;
                } else {
                    textWidget.setLineExtent(i, 0);
                }
            }
        }

        // Without a decorator, or when no line has an extent, all extents are reset.
        if (!supported) {
            textWidget.resetLineExtents();
        }

        updateScrollBars();
    }

    /**
     * Inserts lines before the given line.
     *
     * @param lineStart the start line index
     * @param inserted the inserted lines
     */
    private void insertLines(int lineStart, String[] inserted) {
        // Null or empty input changes nothing.
        if (inserted == null || inserted.length == 0) {
            return;
        }

        String delimiter = textWidget.getContent().getLineDelimiter();

        // At or before the first line the lines go in front with a trailing delimiter; at or past
        // the end they follow a leading delimiter. Inserting ["x"] at 1 into "a\nb" puts "x\n" at
        // offset 2, giving "a\nx\nb".
        if (lineStart <= 0) {
            textWidget.replaceTextRange(0, 0, joinWith(inserted, delimiter) + delimiter);
        } else if (lineStart >= textWidget.getLineCount()) {
            textWidget.replaceTextRange(textWidget.getCharCount(), 0, delimiter + joinWith(inserted, delimiter));
        } else {
            int lineStartOffset = textWidget.getOffsetAtLine(lineStart);
            textWidget.replaceTextRange(lineStartOffset, 0, joinWith(inserted, delimiter) + delimiter);
        }
    }

    private String joinLines(@NotNull String[] lines) {
        return joinWith(lines, textWidget.getContent().getLineDelimiter());
    }

    /**
     * Delimiters go only between lines, so one line adds none and an empty array gives an empty
     * string.
     */
    private String joinWith(@NotNull String[] lines, String delimiter) {
        StringBuilder result = new StringBuilder();

        boolean atBegin = true;
        for (String line : lines) {
            if (atBegin) {
                atBegin = false;
            } else {
                result.append(delimiter);
            }

            result.append(line);
        }

        return result.toString();
    }

    /**
     * Removes the lines of the given range.
     *
     * @param textWidget the text widget
     * @param lineStart the first deleted line
     * @param lineEnd the last deleted line + 1
     */
    private static void deleteLines(@NotNull StyledText textWidget, int lineStart, int lineEnd) {
        Assertions.check(lineStart <= lineEnd);

        if (lineStart == lineEnd) {
            return;
        }
        if (textWidget.getCharCount() == 0) {
            return;
        }

        // Clamping happens after the equality check, so indexes outside the text are cut back to
        // the existing lines.
        lineStart = Math.max(0, lineStart);
        lineEnd = Math.min(lineEnd, textWidget.getLineCount());

        int start = textWidget.getOffsetAtLine(lineStart);
        // The end of the range is the end of the last deleted line's text, excluding its
        // delimiter.
        int end = textWidget.getOffsetAtLine(lineEnd - 1) + textWidget.getLine(lineEnd - 1).length();
        boolean hasBefore = lineStart > 0;
        boolean hasAfter = lineEnd < textWidget.getLineCount();

        if (hasBefore) {
            start--;
            if (textWidget.getTextRange(start, 1).charAt(0) == '\n' && start > 0) {
                if (textWidget.getTextRange(start - 1, 1).charAt(0) == '\r') {
                    start--;
                }
            }
        } else if (hasAfter) {
            end++;
            if (textWidget.getTextRange(end - 1, 1).charAt(0) == '\r' && end < textWidget.getCharCount()) {
                if (textWidget.getTextRange(end, 1).charAt(0) == '\n') {
                    end++;
                }
            }
        }

        textWidget.replaceTextRange(start, end - start, "");
    }
}
