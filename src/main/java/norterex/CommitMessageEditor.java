/*
 * Wraps a multi-line, wrapping StyledText as the commit-message editor of the EditorBase
 * framework. The constructor builds the widget, then adds NUL filtering, spell-check underlining
 * and a state tracker, binds the widget to the base and calls finishInit last. Text changes reach
 * the base through the modify listener added in initListeners, and setText resets the state
 * tracker after replacing the content. Spell checking reads excludedWordsSupplier and
 * updateEnabled reads lineLengthGuide; both stay null until setExcludedWords or installLineGuides
 * fills them in.
 */
package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitMessageEditor extends EditorBase {

    private final CommitViewOptions options;
    private final StyledText text;
    private final TextStateTracker stateTracker;
    /**
     * Package-visible because ExclusionSpellChecker reads it on each suggestion lookup; null until
     * setExcludedWords is called.
     */
    Supplier excludedWordsSupplier;
    /**
     * Null until installLineGuides runs, which is why updateEnabled checks it before refreshing.
     */
    private LineLengthGuides lineLengthGuide;

    public CommitMessageEditor(
            @Nullable String label, boolean recommendedLengthGuide, int width,
            @NotNull CommitViewOptions options, @NotNull DialogParent dialogParent, @NotNull Composite parent) {
        super(label, parent);
        this.options = options;

        int modifiers = SWT.V_SCROLL | SWT.WRAP | SWT.MULTI;
        // The border is added only when the recommended-length guide is requested.
        if (recommendedLengthGuide) {
            modifiers |= SWT.BORDER;
        }
        this.text = new CommitStyledText(this, parent, modifiers);
        Widgets.configureStyledText(text, false);
        // The filter sees each change before the content applies it, so NUL characters are removed
        // from typed, pasted and programmatic text alike.
        text.getContent().addTextChangeListener(new NulCharFilter(this));

        // The underliner evaluates the supplier, so a null dictionary from the document yields a
        // null checker instead of an exclusion checker.
        SpellCheckUnderliner.install(() -> {
            SpellCheckDictionary dictionary = options.getDocument().supplySpellCheck();
            return dictionary != null ?
                    new ExclusionSpellChecker(this, dictionary) :
                    null;
        }, text, dialogParent);

        Layouts.setSize(text, new Point(width, 75));
        stateTracker = new TextStateTracker(text);
        bindTo(this, text);

        setTrimChars(" \t\r\n");

        if (! options.isReadOnly()) {
            setEnabledState(false, false);
        }

        // finishInit comes last, once the widget, tracker and binding all exist.
        finishInit();
    }

    @NotNull
    public StyledText getTextWidget() {
        return text;
    }

    @Override
    public void setText(@Nullable String newText) {
        String previousText = text.getText();
        String value = StringHelpers.nullToEmpty(newText);
        // failed stays true if setText or reset throws, so the finally block logs both the
        // rejected and the previous text while the exception still propagates.
        boolean failed = true;
        try {
            text.setText(value);
            stateTracker.reset();
            failed = false;
        } finally {
            if (failed) {
                JdkLogger logger = LoggerFactory.getLogger("commitMessageEditor");
                logger.error("Failed to set text: " + TextFormatter.format(value));
                logger.error("Previous text: " + TextFormatter.format(previousText));
            }
        }
    }

    @Override
    @NotNull
    public Control getControl() {
        return text;
    }

    @Override
    protected String getText() {
        return text.getText();
    }

    @Override
    protected void initListeners() {
        text.addModifyListener((e) -> fireChanged());
    }

    @Override
    public boolean isSpellCheckable() {
        return true;
    }

    @Override
    protected void updateEnabled() {
        boolean enabled = shouldBeEnabled();
        if (button != null)
            button.setEnabled(enabled);
        // The button is updated first; the early return means the skin class and guides are
        // touched only when the widget's state actually changes.
        if (text.isEnabled() == enabled)
            return;

        text.setEnabled(enabled);
        // Sets the "disabled" skin class while disabled; null clears it again when enabled.
        text.setData("org.eclipse.swt.skin.class", enabled ? null : "disabled");
        if (lineLengthGuide != null) {
            lineLengthGuide.refresh();
        }
    }

    public void moveCaretToLine(int lineIndex) {
        if (lineIndex >= 0 && lineIndex < text.getLineCount()) {
            String line = text.getLine(lineIndex);
            int offsetAtLine = text.getOffsetAtLine(lineIndex);
            int caretOffset = offsetAtLine + line.length();
            text.setSelection(caretOffset);
        }
    }

    public String getMessage() {
        return getText();
    }

    /**
     * Stores the supplier for the spell checker and also attaches a case-sensitive
     * ExclusionWordSet to the widget.
     */
    public void setExcludedWords(@NotNull Supplier excludedWords) {
        this.excludedWordsSupplier = excludedWords;
        new ExclusionWordSet(this, true, excludedWords)
                .attachTo(this.text);
    }

    /**
     * Overwrites any earlier guides reference; the guides register themselves for settings
     * changes.
     */
    public void installLineGuides(ViewRefresher refresher, Supplier lineFilterSupplier) {
        this.lineLengthGuide = new LineLengthGuides(this.text, refresher, this.options, lineFilterSupplier);
    }

    public boolean hasFocus() {
        return this.text.isFocusControl();
    }

    @NotNull
    @Override
    public Control getWidget() {
        return this.getTextWidget();
    }
}
