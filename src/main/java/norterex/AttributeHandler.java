package norterex;

/**
 * Receives the attributes found for a path.
 */
public interface AttributeHandler {

    /**
     * Whether the handler wants attributes at all.
     */
    boolean isEnabled();

    void setAttribute(Attribute attribute);
}
