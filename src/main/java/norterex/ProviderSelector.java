/*
 * A combo for HostingProviderDialog whose items are providers plus an optional default-name entry.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class ProviderSelector extends ComboBase {
    final HostingProviderDialog owner;

    ProviderSelector(HostingProviderDialog owner, String text, Composite parent) {
        super(text, parent);
        this.owner = owner;
    }

    @Override
    @NotNull
    protected String describeItem(@NotNull Object item) {
        // Every non-provider item is shown as the owner's defaultName, made non-null by
        // nullToEmpty; providers show their short label.
        if (!(item instanceof HostingProvider)) {
            return StringHelpers.nullToEmpty(this.owner.defaultName);
        } else {
            return ((HostingProvider) item).getLabel(false);
        }
    }
}
