/*
 * Bundles the collaborators that keep a tree control's rows up to date and applies a color scheme
 * to the control. Instances come only from create, which hands its five arguments unchanged to the
 * private constructor. The color scheme is the only state that changes after construction: it
 * starts as null and is replaced on each setColorScheme call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps a tree control's rows up to date: their text, width check, actions, selection and
 * colors.
 */
public final class ViewUpdater {
    @NotNull
    private final SelectionModel control;
    @NotNull
    private final CellFormatter formatter;
    @NotNull
    private final ColumnMeasurer measurer;
    @NotNull
    private final SourceFactory actions;
    @NotNull
    private final SelectionListener selection;
    /**
     * Stays null until setColorScheme is first called, so getColorScheme can return null before
     * that.
     */
    @Nullable
    private ColorScheme colorScheme;

    /**
     * Private so that every instance is made through create.
     */
    private ViewUpdater(@NotNull SelectionModel control, @NotNull CellFormatter formatter, @NotNull ColumnMeasurer measurer,
                        @NotNull SourceFactory actions, @NotNull SelectionListener selection) {
        this.control = control;
        this.formatter = formatter;
        this.measurer = measurer;
        this.actions = actions;
        this.selection = selection;
    }

    @NotNull
    public static ViewUpdater create(@NotNull SelectionModel control, @NotNull CellFormatter formatter, @NotNull ColumnMeasurer measurer,
                                     @NotNull SourceFactory actions, @NotNull SelectionListener selection) {
        return new ViewUpdater(control, formatter, measurer, actions, selection);
    }

    /** Paints the rows in the scheme's colors from now on. */
    public void setColorScheme(@NotNull ColorScheme scheme) {
        this.colorScheme = scheme;
        // Both colors are set on the widget before the repaint, so the repaint already draws with
        // the new scheme.
        control.getWidget().setBackground(scheme.getBackground());
        control.getWidget().setForeground(scheme.getForeground());
        control.repaint();
    }

    @Nullable
    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    @NotNull
    public SelectionListener getSelection() {
        return selection;
    }
}
