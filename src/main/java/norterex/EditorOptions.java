/*
 * Holds how a text editor lays out its text: tab width, word wrap and extra line spacing;
 * EditorOptionsSupport copies these into a StyledText.
 */
package norterex;

/**
 * How a text editor shows its text.
 */
public final class EditorOptions {

    /**
     * Tabs four columns wide, no wrapping and no extra spacing.
     */
    public static final EditorOptions DEFAULT = new EditorOptions(4, false, 0);

    private final int tabWidth;
    private final boolean wordWrap;
    private final int lineSpacing;

    /**
     * Values are stored as given; out-of-range ones are clamped only when applied.
     */
    public EditorOptions(int tabWidth, boolean wordWrap, int lineSpacing) {
        this.tabWidth = tabWidth;
        this.wordWrap = wordWrap;
        this.lineSpacing = lineSpacing;
    }

    public int getTabWidth() {
        return tabWidth;
    }

    public boolean isWordWrap() {
        return wordWrap;
    }

    /**
     * Extra pixels between lines.
     */
    public int getLineSpacing() {
        return lineSpacing;
    }
}
