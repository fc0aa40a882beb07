/*
 * Single-method interface that reports as a boolean whether something is ready.
 */
package norterex;

public interface ReadyCheck {
  boolean isReady();
}
