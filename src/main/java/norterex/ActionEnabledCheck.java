/*
 * Reports through one method whether an action may currently run.
 */
package norterex;

public interface ActionEnabledCheck {
    boolean canRunAction();
}
