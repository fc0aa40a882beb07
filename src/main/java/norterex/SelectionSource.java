package norterex;

/**
 * A source of selection changes of a view, delivered with a delay; while it is inactive it
 * delivers none.
 */
public interface SelectionSource {

    void setActive(boolean active);
}
