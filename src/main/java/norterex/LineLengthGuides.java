/*
 * Draws length limits per line in the commit text widget. computeGuides gives each line not
 * matched by the line filter a limit: one for the first counted line, one for the second and one
 * for all others. It tints counted lines that exceed their limit and hands the filtered lines'
 * ranges to the range tracker. paintGuides draws a one-pixel vertical bar at the limit column of
 * each line in the damaged area. updateGuides runs on construction, on settings events and on
 * refresh, switching the font and either recomputing or clearing the guides; reset drops the font,
 * the style ranges and the settings registration.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Caret;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

final class LineLengthGuides implements SettingsListener {

    /**
     * The three limits are read once at class initialization; later property changes don't reach
     * them.
     */
    private static final int firstLineLimit =
            new @QPropDescI(key = "commit.lineLengthGuide.limit1", min = 25, def = 50,
                    desc =
                            "If the line-length guides for the Commit " +
                                    "input field are configured, this option configures the allowed length for the first line.")
            FirstLineLengthOption().getValue();
    /**
     * With the default of 0 no bar is drawn for the second counted line, yet any non-empty second
     * line exceeds the limit and gets the over-limit background when guides are visible.
     */
    private static final int secondLineLimit =
            new @QPropDescI(key = "commit.lineLengthGuide.limit2", def = 0,
                    desc =
                            "If the line-length guides for the Commit input field are configured, " +
                                    "this option configures the allowed length for the second line.")
            CommitLineLengthGuideLimit2Prop().getValue();
    private static final int thirdLineLimit =
            new @QPropDescI(key = "commit.lineLengthGuide.limit3", min = 25, def = 72,
                    desc =
                            "If the line-length guides for the Commit " +
                                    "input field are configured, this option configures the allowed length for the third and following lines.")
            CommitLineLengthGuideLimit3Prop().getValue();

    private final StyledText textWidget;
    private final ViewRefresher settings;
    private final CommitViewOptions context;
    private final Supplier lineFilterSupplier;
    private final RangeTracker rangeTracker;
    /**
     * Package-visible flag; while it is false and no color has been created yet, the color getters
     * return null and paintGuides draws nothing.
     */
    boolean colorsEnabled;

    private Color overLimitBackground;
    private Color guideColor;
    private Color lineGuideColor;
    /**
     * One limit per widget line, with 0 for filtered lines; null after the guides are cleared,
     * which stops painting.
     */
    private int[] lineLimits;
    private boolean guidesVisible;
    /**
     * Font last created by updateGuides; setGuideFont disposes it when it is replaced.
     */
    private Font font;

    public LineLengthGuides(
            @NotNull StyledText textWidget, @NotNull ViewRefresher settings,
            @NotNull CommitViewOptions options, @NotNull Supplier lineFilterSupplier) {
        this.textWidget = textWidget;
        this.settings = settings;
        this.context = options;
        this.lineFilterSupplier = lineFilterSupplier;
        // The widget starts with the monospace font, and updateGuides replaces it a few lines
        // later.
        textWidget.setFont(ResourceManager.instance().monospaceFont());

        LineGuideListener listener = new LineGuideListener(this, textWidget);
        textWidget.addListener(SWT.Paint, listener);
        textWidget.addListener(SWT.Dispose, listener);
        textWidget.addListener(SWT.Resize, listener);
        textWidget.getContent().addTextChangeListener(new CommitTextChangeListener(this));

        // updateGuides must run after rangeTracker is assigned, because computeGuides calls update
        // on it.
        this.rangeTracker = new ForegroundStyleAdapter(this, textWidget);
        updateGuides();
        settings.register("settings.preferences.commitMessage", this);
    }

    @Override
    public void event(@NotNull Set names) {
        updateGuides();
    }

    public void refresh() {
        updateGuides();
    }

    private void updateGuides() {
        MonospaceFontProvider fontProvider = this.context.getSelectedItem();
        // Guides show only when a font provider is selected and the visibility option is on;
        // limits are still computed when a provider exists but the guides are hidden.
        this.guidesVisible = fontProvider != null && this.context.isVisible();
        if (fontProvider != null) {
            this.setGuideFont(fontProvider.createFont(this.textWidget.getDisplay()));
            this.computeGuides();
        } else {
            this.setGuideFont((Font) null);
            this.clearGuides();
        }

        this.textWidget.redraw();
    }

    void paintGuides(GC gc) {
        if (textWidget.isEnabled() && guidesVisible) {
            Color color = getLineGuideColor();
            if (color != null && this.lineLimits != null) {
                Rectangle visibleBounds = this.textWidget.getClientArea();
                Caret caret = this.textWidget.getCaret();
                // A hidden caret gets bounds at -1,-1 that no bar position matches.
                Rectangle caretBounds = caret.isVisible() ? caret.getBounds() : new Rectangle(-1, -1, 1, 1);
                int lineHeight = this.textWidget.getLineHeight();
                double glyphWidth = gc.getFontMetrics().getAverageCharacterWidth();
                // Only lines that meet the damaged area are painted. getOffsetAtPoint gives -1
                // outside the text, so the first offset falls back to 0 and the second to the
                // character count.
                Rectangle damageRect = visibleBounds.intersection(gc.getClipping());
                int firstOffset = this.textWidget.getOffsetAtPoint(new Point(0, damageRect.y));
                if (firstOffset < 0) {
                    firstOffset = 0;
                }

                int secondOffset =
                        this.textWidget.getOffsetAtPoint(new Point(0, damageRect.y + damageRect.height));
                if (secondOffset < 0) {
                    secondOffset = this.textWidget.getCharCount();
                }

                int firstLine = this.textWidget.getLineAtOffset(firstOffset);
                int secondLine = this.textWidget.getLineAtOffset(secondOffset);
                gc.setBackground(color);
                int ypos = this.textWidget.getLinePixel(firstLine);
                // The line range is also capped at lineLimits.length, in case the array is shorter
                // than the widget's current line count.
                int max = Math.min(secondLine + 1, this.lineLimits.length);

                for (int line = firstLine; line < max; ++line) {
                    int lineLimit = this.lineLimits[line];
                    if (lineLimit > 0) {
                        // Converts a column to pixels: with an average glyph width of 7.0 and a
                        // limit of 50, the bar sits at client x + 350.
                        int xpos = (int) ((double) visibleBounds.x + glyphWidth * (double) lineLimit);
                        // The bar is skipped when it would exactly cover a visible one-pixel caret
                        // at the same spot, so the caret is not painted over.
                        if (xpos != caretBounds.x || ypos != caretBounds.y || caretBounds.width != 1 ||
                                caretBounds.height != lineHeight) {
                            gc.fillRectangle(xpos, ypos, 1, lineHeight);
                        }
                    }

                    ypos += lineHeight;
                }

            }
        }
    }

    @Nullable
    final Color getGuideColor() {
        if (this.guideColor == null && this.colorsEnabled) {
            this.guideColor = ColorSetting
                    .blend(this.textWidget.getBackground(), this.textWidget.getForeground(), 0.5D).toColor();
        }

        return this.guideColor;
    }

    @Nullable
    private Color getOverLimitColor() {
        // A light red tint: 10 percent of the system red blended into the widget background.
        if (this.overLimitBackground == null && this.colorsEnabled) {
            this.overLimitBackground = ColorSetting.blend(this.textWidget.getBackground(),
                    this.textWidget.getDisplay().getSystemColor(SWT.COLOR_RED), 0.1D).toColor();
        }

        return this.overLimitBackground;
    }

    @Nullable
    private Color getLineGuideColor() {
        if (this.lineGuideColor == null && this.colorsEnabled) {
            this.lineGuideColor = ColorSetting.blend(
                    this.textWidget.getBackground(), this.textWidget.getForeground(), 0.5D).toColor();
        }

        return this.lineGuideColor;
    }

    /**
     * Clears the font, removes every style range and unregisters from settings.
     */
    final void reset() {
        this.setGuideFont((Font) null);
        this.textWidget.setStyleRanges(0, this.textWidget.getCharCount(), new int[0], new StyleRange[0]);
        this.settings.unregister(this);
    }

    /**
     * The new font is set on the widget before the old one is disposed, so the widget never holds
     * a disposed font.
     */
    private void setGuideFont(@Nullable Font font) {
        this.textWidget.setFont(font);
        if (this.font != null) {
            this.font.dispose();
        }

        this.font = font;
    }

    final void computeGuides() {
        // A disabled widget gets no limits and loses all its tints.
        if (!this.textWidget.isEnabled()) {
            this.clearGuides();
        } else {
            Predicate lineFilter = (Predicate) this.lineFilterSupplier.get();
            int lineCount = this.textWidget.getLineCount();
            this.lineLimits = new int[lineCount];
            int limitLineCount = 0;
            List ignoreRanges = new ArrayList();

            for (int line = 0; line < lineCount; ++line) {
                String lineText = this.textWidget.getLine(line);
                int lineLength = lineText.length();
                int lineStart = this.textWidget.getOffsetAtLine(line);
                if (lineFilter.test(lineText)) {
                    ignoreRanges.add(TextRange.of(lineStart, lineLength));
                    this.textWidget.setLineBackground(line, 1, (Color) null);
                } else {
                    int lineLimit;
                    if (limitLineCount == 0) {
                        lineLimit = firstLineLimit;
                    } else if (limitLineCount == 1) {
                        lineLimit = secondLineLimit;
                    } else {
                        lineLimit = thirdLineLimit;
                    }

                    this.lineLimits[line] = lineLimit;
                    // With a limit of 50, a 51-character line is tinted and a 50-character line is
                    // not.
                    if (this.guidesVisible && lineLength > lineLimit) {
                        this.textWidget.setLineBackground(line, 1, this.getOverLimitColor());
                    } else {
                        this.textWidget.setLineBackground(line, 1, (Color) null);
                    }

                    ++limitLineCount;
                }
            }

            // The ranges of the filtered lines, each given as start and length, go to the tracker
            // in one batch after the loop.
            this.rangeTracker.update(ignoreRanges);
        }
    }

    /**
     * Redraw is turned off only once a tinted line is found, and the finally block turns it back
     * on even if a widget call throws.
     */
    private void clearGuides() {
        this.lineLimits = null;
        boolean redrawDisabled = false;

        try {
            int lineCount = this.textWidget.getLineCount();

            for (int line = 0; line < lineCount; ++line) {
                if (this.textWidget.getLineBackground(line) != null) {
                    if (!redrawDisabled) {
                        this.textWidget.setRedraw(false);
                        redrawDisabled = true;
                    }

                    this.textWidget.setLineBackground(line, 1, (Color) null);
                }
            }
        } finally {
            if (redrawDisabled) {
                this.textWidget.setRedraw(true);
            }

        }
    }

}
