/*
 * Opens the preferences at a category, or with none chosen when null, and takes Runnables through
 * runOnUi.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TaskRunner {

	void openCategory(@Nullable PreferenceCategory category, @NotNull DialogParent context);

	void runOnUi(Runnable runnable);
}
