/*
 * Copy action whose text for each commit is the full hash of its commit id.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NameTextPanel extends TextBlockPanel {
    final BlameController owner;

    NameTextPanel(BlameController owner, String label, List items, Display display) {
        super(label, items, display);
        this.owner = owner;
    }

    @Override
    @Nullable
    protected String textOf(@NotNull GitCommitInfo info) {
        if (info == null) {
            throwNullError(0);
        }

        // Not shortened, unlike the first column of the detail panel.
        return info.getCommitId().getHash();
    }

    /**
     * Reports argument 0 for every call, matching textOf's single parameter.
     */
    private static void throwNullError(int index) {
        String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(message);
    }
}
