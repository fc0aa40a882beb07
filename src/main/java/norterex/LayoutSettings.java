package norterex;

/**
 * Whether a part of a window layout is expanded (shown with its full share of the space).
 */
public interface LayoutSettings {

    boolean isExpanded();

    void setExpanded(boolean expanded);
}
