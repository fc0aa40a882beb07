package norterex;

/**
 * The control that takes the focus when a view asks for it.
 */
public interface FocusTarget {
}
