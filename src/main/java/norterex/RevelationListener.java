/*
 * Declares two callbacks for a Revelation: one plain, the other also given a success flag and a
 * nullable stamp.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RevelationListener {

  void onRevelation(@NotNull Revelation request);

  void onRevelationChanged(@NotNull Revelation request, boolean success, @Nullable SetDescriptor stamp);
}
