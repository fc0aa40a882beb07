/*
 * Anything able to supply its icon, handed back as an EventHandler.
 */
package norterex;

public interface IconSource {
  EventHandler getIcon();
}
