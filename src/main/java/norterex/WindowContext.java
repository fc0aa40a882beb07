package norterex;

/**
 * The application window that tool windows, such as compare windows, belong to; their dialogs
 * are shown for it.
 */
public interface WindowContext extends DialogParent {
}
