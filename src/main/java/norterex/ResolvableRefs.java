package norterex;

/**
 * A ref row whose labels are worked out only when the list is resolved.
 */
public interface ResolvableRefs extends RefRowBase {

    void resolve();
}
