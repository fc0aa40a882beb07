package norterex;

/**
 * Told when the selection of a log view changes.
 */
public interface LogSelectionListener {

    // Ignores every change.
    LogSelectionListener NULL_LISTENER = () -> {
    };

    void selectionChanged();
}
