/*
 * Exposes a list of repository models, plus a lookup that finds which model holds a key matching a
 * given rooted repository.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ModelRegistry {
  @Nullable
  static ControlPair findEntry(@NotNull RootedRepository key, @NotNull ModelRegistry registry)
  {
    // Scans models in list order, and each model's key snapshot in turn. It returns the first pair
    // that ClientConfig.matches accepts, or null when no model holds a match.
    for (Iterator i = registry.getModels().iterator(); i.hasNext(); ) {
      RefreshableRepositoryModel model = (RefreshableRepositoryModel)i.next();
      for (Iterator j = model.getKeys().iterator(); j.hasNext(); ) {
        ModelRepositoryKey entry = (ModelRepositoryKey)j.next();
        if (ClientConfig.matches(key, entry)) {
          return new ControlPair(model, entry);
        }
      }
    }
    return null;
  }

  @NotNull
  List getModels();
}
