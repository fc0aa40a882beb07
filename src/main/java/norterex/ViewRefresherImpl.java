package norterex;

/**
 * The {@link ViewRefresher} of the application settings: tells the views which settings changed.
 */
public final class ViewRefresherImpl extends ViewRefresher {
}
