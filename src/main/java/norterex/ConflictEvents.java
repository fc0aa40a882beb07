package norterex;

/**
 * Told what happens in a conflict solver window.
 */
public interface ConflictEvents {

    void onOpen();

    /**
     * The solved file was saved, so views showing it should refresh.
     */
    void refresh();

    void onClose();

    /**
     * Saving the solved file failed.
     */
    void onError();
}
