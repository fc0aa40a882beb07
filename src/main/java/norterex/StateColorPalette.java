/*
 * Holds the SWT colors a state-aware widget draws with: six roles (background, foreground, border,
 * shadow, highlight, accent) each have plain, selected and focused variants, and four colors have
 * no variants. Getters pick a variant from the selected and focused flags, with selected taking
 * precedence. Nothing here creates or disposes a Color, so their owner must keep them alive and
 * dispose them.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

public class StateColorPalette {

    /**
     * Fields run in triples per role: the plain color, then the selected one, then the focused
     * one.
     */
    private final Color background;
    private final Color backgroundSelected;
    private final Color backgroundFocused;
    private final Color foreground;
    private final Color foregroundSelected;
    private final Color foregroundFocused;
    private final Color border;
    private final Color borderSelected;
    private final Color borderFocused;
    private final Color shadow;
    private final Color shadowSelected;
    private final Color shadowFocused;
    private final Color highlight;
    private final Color highlightSelected;
    private final Color highlightFocused;
    private final Color accent;
    private final Color accentSelected;
    private final Color accentFocused;
    /**
     * These four are returned as stored, whatever the state.
     */
    private final Color primary;
    private final Color secondary;
    private final Color tertiary;
    private final Color quaternary;

    /**
     * Arguments follow the field order exactly; since all 22 are Color, swapping two still
     * compiles but paints the wrong variant. Values are stored as given, nulls included.
     */
    public StateColorPalette(
      Color background,
      Color backgroundSelected,
      Color backgroundFocused,
      Color foreground,
      Color foregroundSelected,
      Color foregroundFocused,
      Color border,
      Color borderSelected,
      Color borderFocused,
      Color shadow,
      Color shadowSelected,
      Color shadowFocused,
      Color highlight,
      Color highlightSelected,
      Color highlightFocused,
      Color accent,
      Color accentSelected,
      Color accentFocused,
      Color primary,
      Color secondary,
      Color tertiary,
      Color quaternary
    ) {
        this.background = background;
        this.backgroundSelected = backgroundSelected;
        this.backgroundFocused = backgroundFocused;
        this.foreground = foreground;
        this.foregroundSelected = foregroundSelected;
        this.foregroundFocused = foregroundFocused;
        this.border = border;
        this.borderSelected = borderSelected;
        this.borderFocused = borderFocused;
        this.shadow = shadow;
        this.shadowSelected = shadowSelected;
        this.shadowFocused = shadowFocused;
        this.highlight = highlight;
        this.highlightSelected = highlightSelected;
        this.highlightFocused = highlightFocused;
        this.accent = accent;
        this.accentSelected = accentSelected;
        this.accentFocused = accentFocused;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
    }

    public Color getBackground( boolean selected, boolean focused ) {
        // E.g. selected and focused both true gives backgroundSelected, only focused gives
        // backgroundFocused, neither gives background.
        return selected ? backgroundSelected : focused ? backgroundFocused : background;
    }

    public Color getForeground( boolean selected, boolean focused ) {
        // Same precedence applies to each role below: selected, then focused, then plain.
        return selected ? foregroundSelected : focused ? foregroundFocused : foreground;
    }

    public Color getBorder( boolean selected, boolean focused ) {
        return selected ? borderSelected : focused ? borderFocused : border;
    }

    public Color getShadow( boolean selected, boolean focused ) {
        return selected ? shadowSelected : focused ? shadowFocused : shadow;
    }

    public Color getHighlight( boolean selected, boolean focused ) {
        return selected ? highlightSelected : focused ? highlightFocused : highlight;
    }

    public Color getAccent( boolean selected, boolean focused ) {
        // Accent follows the rule too, so a focused but unselected row gets accentFocused.
        return selected ? accentSelected : focused ? accentFocused : accent;
    }

    public Color getPrimary() {
        return primary;
    }

    public Color getSecondary() {
        return secondary;
    }

    public Color getTertiary() {
        return tertiary;
    }

    public Color getQuaternary() {
        return quaternary;
    }
}
