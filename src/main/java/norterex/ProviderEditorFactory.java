/*
 * Contract for a per-configuration editor factory: it reports whether it applies to a URL, builds
 * its panel, and supplies optional help.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProviderEditorFactory {
    boolean isAvailableFor(@NotNull RemoteUri url, @NotNull DialogParent dialogParent);

    @NotNull
    Composite createPanel(@NotNull Composite parent, @NotNull TabOrderGroup focusGroup);

    @Nullable
    HelpTopic getHelp();
}
