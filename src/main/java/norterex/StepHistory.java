package norterex;

/**
 * Undo and redo of the edits made to a text.
 */
public interface StepHistory {

    void stepBack();

    void stepForward();

    boolean canStepBack();

    boolean canStepForward();

    /**
     * Forgets all recorded edits.
     */
    void clear();
}
