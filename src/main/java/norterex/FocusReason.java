package norterex;

/**
 * Why a view got the focus.
 */
public enum FocusReason {
    /** The focus moved to the editor of the view. */
    FOCUS_CHANGED_EDITOR
}
