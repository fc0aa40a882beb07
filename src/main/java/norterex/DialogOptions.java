package norterex;

/**
 * Which remembered answers a dialog offers and honours; DEFAULT is the usual set.
 */
public final class DialogOptions {
    public static final DialogOptions DEFAULT = new DialogOptions();

    private DialogOptions() {
    }
}
