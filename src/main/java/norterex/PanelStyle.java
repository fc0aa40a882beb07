package norterex;

/**
 * How a panel is drawn.
 */
public enum PanelStyle {
    /** With a border and a title bar. */
    FRAMED,
    /** Without decoration. */
    PLAIN
}
