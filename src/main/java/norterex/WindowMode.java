package norterex;

/**
 * How a window is shown.
 */
public enum WindowMode {
    normal,
    maximized,
    fullscreen
}
