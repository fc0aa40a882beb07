package norterex;

/**
 * Told that the shown items changed their look and must be drawn again.
 */
public interface RedrawListener {

    void scheduleRedraw();
}
