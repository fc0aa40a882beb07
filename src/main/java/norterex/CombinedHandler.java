/*
 * One type combining ActionHandler and StateHandler, adding no members.
 */
package norterex;

public interface CombinedHandler extends ActionHandler, StateHandler {
}
