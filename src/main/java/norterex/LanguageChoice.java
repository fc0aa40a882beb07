package norterex;

/**
 * The window that dialogs of an action are shown for; a {@link DialogParent} under the name some
 * callers use.
 */
public interface LanguageChoice extends DialogParent {
}
