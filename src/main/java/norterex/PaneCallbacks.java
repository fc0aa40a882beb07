package norterex;

/**
 * Told by a details panel when its content changed and must be drawn again.
 */
public interface PaneCallbacks {
    void contentChanged();
}
