/*
 * Lets an object report whether it is currently active.
 */
package norterex;

public interface Activatable {
    boolean isActive();
}
