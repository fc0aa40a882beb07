package norterex;

/**
 * The identity commits are made with.
 */
public interface Identity {
}
