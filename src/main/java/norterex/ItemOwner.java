package norterex;

/**
 * The model an {@link ItemNode} belongs to.
 */
public interface ItemOwner {
}
