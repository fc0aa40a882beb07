package norterex;

/**
 * Switches a control between its normal cursor and a hand cursor.
 */
public interface CursorController {

    void setHandCursor(boolean hand);
}
