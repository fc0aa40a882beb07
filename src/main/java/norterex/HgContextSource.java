/*
 * Supplies the roots settings that chooser dialogs pass to their base class.
 */
package norterex;

public interface HgContextSource {

  RootsSettings getContext();
}
