package norterex;

/**
 * Identifies the installation (the installation data with its ids).
 */
public interface Identity {
}
