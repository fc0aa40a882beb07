package norterex;

/**
 * Why a view got the focus; as what follows a change, where the focus goes afterwards.
 */
public enum FocusReason implements PostChangeBehavior {
    /** The focus moved to the editor of the view. */
    FOCUS_CHANGED_EDITOR
}
