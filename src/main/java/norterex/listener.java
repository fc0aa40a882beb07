package norterex;

/**
 * Told when the entries of a popup menu were chosen.
 */
public interface listener {
    void actionPerformed();
}
