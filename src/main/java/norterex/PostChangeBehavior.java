package norterex;

/**
 * What a compare view does with a node after a change has been applied to it.
 */
public interface PostChangeBehavior {
}
