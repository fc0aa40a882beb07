/*
 * Receives a Revelation to reveal; createView passes one to the subclass's view.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface Revealable {
   void reveal(@NotNull Revelation revelation);
}
