package norterex;

/**
 * Opens the details of a line's commit in their own window.
 */
public final class DetailsLauncher {
}
