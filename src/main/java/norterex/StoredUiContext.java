package norterex;

/**
 * The user interface context the stored configuration hands to views and dialogs.
 */
public interface StoredUiContext extends UiContext {
}
