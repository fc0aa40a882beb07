/*
 * Exposes an object's stash settings through a single getter.
 */
package norterex;

public interface StashHolder
{
  StashSettings getStash();
}
