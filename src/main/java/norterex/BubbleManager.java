package norterex;

/**
 * Shows and hides the information bubbles of a blame view.
 */
public final class BubbleManager {
}
