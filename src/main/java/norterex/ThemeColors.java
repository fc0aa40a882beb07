/*
 * Defines named Style keys and builds the application Theme for a display, filling each key with a
 * system color, a blend of two sources or a fixed color. createTheme first lets FileTable and
 * GraphColors add their defaults. It then sets status, graph, border, selection, markdown and
 * review comment colors, choosing the selection colors per platform. Most Style constants use the
 * same key strings that createTheme sets, so a key changed in one place must change in the other.
 */
package norterex;

import com.miratra.q.gui.theme.Theme;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

public final class ThemeColors {
    /**
     * info, warning and error name keys that createTheme fills from system colors, so the string
     * given to each Style must match the key passed to setSystemColor.
     */
    public static final Style info = new Style("info");
    public static final Style warning = new Style("warning");
    public static final Style error = new Style("error");
    public static final Style SECONDARY = new Style("table.auxiliary.foregroundDark");

    public static final Style ahead = new Style("ahead");
    public static final Style behind = new Style("behind");

    /**
     * These four keys get fixed SWT system colors in createTheme, so they follow the display's
     * palette rather than a blend.
     */
    public static final Style approved = new Style("approved");
    public static final Style rejected = new Style("rejected");
    public static final Style favorite = new Style("favorite");
    public static final Style autosquashable = new Style("autosquashable");

    public static final Style rebaseCommitDone = new Style("rebaseCommitDone");
    public static final Style rebaseCommitTodo = new Style("rebaseCommitTodo");

    /**
     * The five comment keys are filled near the end of createTheme. The info pair and the header
     * background are blends, while the header foreground and the background come from list system
     * colors.
     */
    public static final Style commentInfoBackground = new Style("comment.infoBackground");
    public static final Style commentInfoForeground = new Style("comment.infoForeground");
    public static final Style commentHeaderBackground = new Style("comment.headerBackground");
    public static final Style commentHeaderForeground = new Style("comment.headerForeground");
    public static final Style commentBackground = new Style("comment.background");
    /** Author and date in the header of a review comment. */
    public static final Style COMMENT_PRIMARY = commentHeaderForeground;
    /**
     * Shares the Style object of SECONDARY, so both names read the same key.
     */
    public static final Style COMMENT_SECONDARY = SECONDARY;

    public static Theme createTheme(@NotNull Display display) {
        StyleRegistry.register(info);
        final Theme theme = new Theme(display);
        FileTable.registerThemeDefaults(theme);
        GraphColors.registerColors(theme);
        // Blends the foreground and local foreground at ratio 0.5. comment.textForeground and
        // comment.textLocalForeground take these same two sources unblended.
        theme.setColor("graph.auxColumn.text.changed", ColorSetting.blend(ColorSetting.FOREGROUND, ColorSetting.LOCAL_FOREGROUND, 0.5D));

        theme.setSystemColor("info", SWT.COLOR_DARK_GRAY);
        theme.setSystemColor("warning", SWT.COLOR_DARK_YELLOW);
        theme.setSystemColor("error", SWT.COLOR_RED);
        theme.setColor("highlight", ColorSetting.blend(ColorSetting.HIGHLIGHT_BASE, ColorSetting.HIGHLIGHT_ACCENT, 0.9D));
        theme.setColor("ahead", ColorSetting.AHEAD);
        // behind is set from ColorSetting.GOOD, not from a dedicated behind source.
        theme.setColor("behind", ColorSetting.GOOD);
        theme.setSystemColor("approved", SWT.COLOR_DARK_GREEN);
        theme.setSystemColor("rejected", SWT.COLOR_DARK_RED);
        theme.setSystemColor("favorite", SWT.COLOR_DARK_GREEN);
        theme.setSystemColor("autosquashable", SWT.COLOR_DARK_YELLOW);
        // Both rebase keys blend at 0.67 but from different pairs. The done color mixes in
        // ColorSetting.GOOD, which also backs behind and the bisect-good dot.
        theme.setColor("rebaseCommitDone", ColorSetting.blend(ColorSetting.DONE_BASE, ColorSetting.GOOD, 0.67D));
        theme.setColor("rebaseCommitTodo", ColorSetting.blend(ColorSetting.FOREGROUND, ColorSetting.TODO_ACCENT, 0.67D));

        // Computed once from the display's widget colors and set on three keys, so all three
        // borders match, and changing the 0.15 ratio moves them together.
        final ColorSetting borderColor = ColorSetting.blendColors(
            display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND),
            display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND),
            0.15D);
        theme.setColor("border", borderColor);
        theme.setColor("instructions.border", borderColor);
        theme.setColor("wizard.border", borderColor);

        // selection colors depend on the platform
        if (UiPlatform.isWindows()) {
            // The Windows branch and the final branch make the same four calls. The macOS branch
            // omits the foreground for selectionForegroundKey(false), so on macOS that key gets no
            // color from this method.
            theme.setColor(Composites.selectionBackgroundKey(true), Composites.selectionBackground(display, true));
            theme.setColor(Composites.selectionBackgroundKey(false), Composites.selectionBackground(display, false));
            theme.setSystemColor(Composites.selectionForegroundKey(true), SWT.COLOR_LIST_FOREGROUND);
            theme.setSystemColor(Composites.selectionForegroundKey(false), SWT.COLOR_LIST_FOREGROUND);
        } else if (UiPlatform.isMac()) {
            theme.setColor(Composites.selectionBackgroundKey(true), Composites.selectionBackground(display, true));
            theme.setColor(Composites.selectionBackgroundKey(false), Composites.selectionBackground(display, false));
            theme.setSystemColor(Composites.selectionForegroundKey(true), SWT.COLOR_LIST_FOREGROUND);
        } else {
            theme.setColor(Composites.selectionBackgroundKey(true), Composites.selectionBackground(display, true));
            theme.setColor(Composites.selectionBackgroundKey(false), Composites.selectionBackground(display, false));
            theme.setSystemColor(Composites.selectionForegroundKey(true), SWT.COLOR_LIST_FOREGROUND);
            theme.setSystemColor(Composites.selectionForegroundKey(false), SWT.COLOR_LIST_FOREGROUND);
        }

        // Graph dots and connectors share sources. pushable and connector.ahead use
        // GraphColors.AHEAD, while incoming, wtIndexUnmodified and connector.behind all use
        // GraphColors.INCOMING.
        theme.setColor("graph.dot.pushable", GraphColors.AHEAD);
        theme.setColor("graph.dot.anchor", ColorSetting.ANCHOR);

        theme.setColor("graph.dot.bisectGood", ColorSetting.GOOD);
        theme.setColor("graph.dot.bisectBad", ColorSetting.BAD);

        theme.setColor("graph.dot.incoming", GraphColors.INCOMING);

        theme.setColor("graph.dot.wtIndexModified", GraphColors.MODIFIED);
        theme.setColor("graph.dot.wtIndexUnmodified", GraphColors.INCOMING);
        theme.setColor("graph.dot.wtIndexNotYetEvaluated", GraphColors.NOT_EVALUATED);

        theme.setColor("graph.connector.common", ColorSetting.CONNECTOR);
        theme.setColor("graph.connector.ahead", GraphColors.AHEAD);
        theme.setColor("graph.connector.behind", GraphColors.INCOMING);
        theme.setColor("graph.connector.auxiliary", GraphColors.AUXILIARY);

        // Mercurial branch, tag and bookmark colors are fixed component values rather than display
        // colors, so they stay the same under any system theme.
        theme.setColor("graph.hg.branch", new ColorSetting(217, 255, 217));
        theme.setColor("graph.hg.branch.closed", new ColorSetting(187, 255, 187));
        theme.setColor("graph.hg.tag.local", new ColorSetting(255, 215, 193));
        theme.setColor("graph.hg.tag.global", new ColorSetting(255, 241, 191));
        theme.setColor("graph.hg.bookmark", new ColorSetting(187, 231, 255));

        theme.setColor("markdown.background", ColorSetting.blendColors(
            display.getSystemColor(SWT.COLOR_LIST_BACKGROUND),
            display.getSystemColor(SWT.COLOR_LIST_FOREGROUND),
            0.05D));

        // The comment info background and foreground blend the same two info colors and differ
        // only in ratio, 0.05 against 0.70.
        theme.setColor("comment.infoBackground", ColorSetting.blendColors(
            display.getSystemColor(SWT.COLOR_INFO_BACKGROUND),
            display.getSystemColor(SWT.COLOR_INFO_FOREGROUND),
            0.05D));
        theme.setColor("comment.infoForeground", ColorSetting.blendColors(
            display.getSystemColor(SWT.COLOR_INFO_BACKGROUND),
            display.getSystemColor(SWT.COLOR_INFO_FOREGROUND),
            0.70D));
        theme.setColor("comment.headerBackground", ColorSetting.blendColors(
            display.getSystemColor(SWT.COLOR_LIST_SELECTION),
            display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT),
            0.95D));
        // COMMENT_PRIMARY reads this key, so it takes the list foreground system color.
        theme.setSystemColor("comment.headerForeground", SWT.COLOR_LIST_FOREGROUND);
        theme.setSystemColor("comment.background", SWT.COLOR_LIST_BACKGROUND);

        // Neither key has a Style constant in this class.
        theme.setColor("comment.textForeground", ColorSetting.FOREGROUND);
        theme.setColor("comment.textLocalForeground", ColorSetting.LOCAL_FOREGROUND);

        return theme;
    }

    /**
     * Applies the warning color to the given control.
     *
     * @param control the control
     */
    public static void applyWarningTheme(@NotNull Control control) {
        // This applies to one control only and uses system color 8, the same value the global
        // theme uses for warning.
        new Theme(control).setSystemColor("warning", SWT.COLOR_DARK_YELLOW);
    }
}
