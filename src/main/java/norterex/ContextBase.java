package norterex;

/**
 * Common type of the contexts handed to views and dialogs.
 */
public interface ContextBase {
}
