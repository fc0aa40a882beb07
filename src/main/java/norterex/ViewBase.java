package norterex;

/**
 * View whose delayed updates stop once it is disposed.
 */
public interface ViewBase {
    boolean isDisposed();
}
