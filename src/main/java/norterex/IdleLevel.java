/*
 * The two idle levels a frame can be in; IdleScheduler treats a null level as not idle.
 */
package norterex;

public enum IdleLevel {
  minimized,
  deactivated
}
