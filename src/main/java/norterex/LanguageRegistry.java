/*
 * Holds a fixed, unmodifiable table of languages with their file extensions, searched by name
 * through find and listed by all. An instance wraps one Language. When that language is a
 * SyntaxHighlighterBase, attach asks it for a per-character token-style grid of the editor's
 * content. It merges runs of equal style on each line into StyleRanges colored by the editor's
 * color scheme and replaces the widget's styles with them; detach clears them again.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The languages that text can be highlighted in, each with the file extensions it is chosen for;
 * an instance highlights the text of editors in one language.
 */
public final class LanguageRegistry {

    /**
     * Table order is the search order of find, so the first entry with a matching name wins.
     */
    private static final List<Pair<Language, List<String>>> LANGUAGES = Collections.unmodifiableList(Arrays.asList(
            entry(new ObjectiveCHighlighter(), "m", "mm"),
            entry(new PascalHighlighter(), "pas", "pp", "dpr"),
            entry(new PerlHighlighter(), "pl", "pm"),
            entry(new PhpHighlighter(), "php"),
            entry(new PropertiesHighlighter(), "properties"),
            entry(new PythonHighlighter(), "py"),
            entry(new RubyHighlighter(), "rb"),
            entry(new RustHighlighter(), "rs"),
            entry(new ScalaHighlighter(), "scala"),
            entry(new ShellScriptHighlighter(), "sh", "bash"),
            entry(new SqlHighlighter(), "sql"),
            entry(new SwiftHighlighter(), "swift"),
            entry(new VHighlighter(), "v"),
            entry(new Vhdl93Highlighter(), "vhd", "vhdl"),
            entry(new XmlHighlighter(), "xml", "xsd", "xsl", "xslt"),
            entry(new YamlHighlighter(), "yml", "yaml")));

    @NotNull
    private final Language language;

    public LanguageRegistry(@NotNull Language language) {
        this.language = language;
    }

    /** The language of the given name, null for an unknown name. */
    @Nullable
    public static Language find(@NotNull String name) {
        for (Pair<Language, List<String>> entry : LANGUAGES) {
            // Exact, case-sensitive comparison of names.
            if (entry.first.getName().equals(name)) {
                return entry.first;
            }
        }
        return null;
    }

    /** Every language, paired with the list of its file extensions. */
    @NotNull
    public static List<Pair<Language, List<String>>> all() {
        return LANGUAGES;
    }

    @NotNull
    public Language getLanguage() {
        return language;
    }

    /** Styles the editor's text in the colors its color scheme gives the tokens. */
    public void attach(@NotNull TextEditorBase editor) {
        // For any other language the widget's existing styles stay as they are.
        if (!(language instanceof SyntaxHighlighterBase)) {
            return;
        }
        final StyledText widget = editor.getTextWidget();
        // The grid is indexed [line][column], with one row per widget line.
        final TokenStyle[][] styles = ((SyntaxHighlighterBase) language).highlight(widget.getContent());
        final ColorScheme colors = editor.getColorScheme();
        final List<StyleRange> ranges = new ArrayList<>();
        for (int line = 0; line < styles.length; line++) {
            final int lineOffset = widget.getOffsetAtLine(line);
            // Runs are bounded by the widget's line length, so each style row must be at least
            // that long.
            final int length = widget.getLine(line).length();
            int start = 0;
            while (start < length) {
                final TokenStyle style = styles[line][start];
                int end = start + 1;
                // Styles are compared by identity. For a line at offset 30 styled KEYWORD,
                // KEYWORD, PLAIN_TEXT, PLAIN_TEXT, the first run gives one range at 30 with length
                // 2 and the plain run is skipped.
                while (end < length && styles[line][end] == style) {
                    end++;
                }
                // Null and plain-text runs get no range and keep the widget's default colors.
                if (style != null && style != TokenStyle.PLAIN_TEXT) {
                    // A null background lets the widget's own background show through.
                    ranges.add(new StyleRange(lineOffset + start, end - start, colors.getTokenColor(style), null));
                }
                start = end;
            }
        }
        // Replaces every earlier range in one call, so stale styles from a previous attach do not
        // remain.
        widget.setStyleRanges(ranges.toArray(new StyleRange[0]));
    }

    /** Removes the styles of the editor's text. */
    public void detach(@NotNull TextEditorBase editor) {
        editor.getTextWidget().setStyleRanges(new StyleRange[0]);
    }

    @NotNull
    private static Pair<Language, List<String>> entry(@NotNull Language language, @NotNull String... extensions) {
        // Extensions are stored without a leading dot, and the list is unmodifiable like the table
        // around it.
        return new Pair<>(language, Collections.unmodifiableList(Arrays.asList(extensions)));
    }
}
