package norterex;

/**
 * Display options of a details panel.
 */
public interface PanelSettings {
    /** Whether dates are shown with time of day. */
    boolean isShowTime();
}
