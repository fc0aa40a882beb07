package norterex;

/**
 * Tells whether an action can be used now.
 */
public interface ActionCheck {

    boolean isEnabled();
}
