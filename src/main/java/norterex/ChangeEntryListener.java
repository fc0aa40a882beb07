/*
 * Callback that receives a rooted repository entry, either alone or with a nullable message.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChangeEntryListener {

  public void onEntryWithMessage(@NotNull RootedRepository repo, @Nullable String message);

  public void onEntry(@NotNull RootedRepository repo);
}
