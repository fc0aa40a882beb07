package norterex;

/**
 * A view that can show a given line.
 */
public interface LineNavigable {
    /**
     * @param line zero-based line index
     */
    void goToLine(int line);
}
